package io.torverel.marketing.promo.model

import android.util.Log
import com.google.gson.Gson

/**
 * A marketing modal popup, read from the in-app message JSON (keys are the property names).
 * "title" and "button" are required.
 */
data class Modal(
    val id: String?,
    val campaignName: String?,
    val onCloseIvoryEvent: String?,
    val backgroundGradient: Gradient?,
    val close: ModalButton?,
    val image: Image?,
    val header: Text?,
    val title: Text,
    val subtitle: Text?,
    val button: ModalButton,
    val button2: ModalButton?,
) {
    companion object {
        /**
         * Null when the JSON is malformed or lacks a required part.
         */
        fun fromJson(json: String): Modal? {
            return try {
                val modal = Gson().fromJson(json, Modal::class.java)
                val valid = modal != null && (modal.title as Text?) != null && (modal.button as ModalButton?) != null &&
                        (modal.image == null || (modal.image.image as ImageInfo?) != null)
                if (valid) modal else null
            } catch (t: Throwable) {
                Log.e("Modal", "Invalid modal JSON", t)
                null
            }
        }
    }
}

data class ActionUrl(val url: String?)

data class ModalButton(
    val action: String?,
    val actionUrl: ActionUrl?,
    val backgroundGradient: Gradient?,
    val backgroundColor: String?,
    val cornerRadius: Int?,
    val textColor: String?,
    val text: String?,
) {
    companion object {
        enum class Action(val value: String) {
            OPEN_URL("open_url"),
        }
    }
}

/**
 * The modal's header image: "padding" keeps the content padding around it, "full_bleed" none.
 */
data class Image(val type: String?, val image: ImageInfo) {
    companion object {
        enum class Type(val value: String) {
            PADDING("padding"),
            FULL_BLEED("full_bleed"),
        }
    }
}
