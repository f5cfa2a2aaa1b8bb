package io.torverel.marketing.promo.model

import android.util.Log
import com.google.gson.Gson

/**
 * A marketing promo paywall, read from the in-app message JSON (keys are the property names).
 * "title" is required; everything else may be left out.
 */
data class Promo(
    val id: String?,
    val campaignName: String?,
    val onCloseIvoryEvent: String?,
    val backgroundGradient: Gradient?,
    val restore: Button?,
    val close: Button?,
    val header: Header?,
    val bottomContainer: BottomContainer?,
    val title: Text,
    val subtitle: Text?,
    val features: List<Feature>?,
    val promoTitle: Text?,
    val promoProduct: PromoProduct?,
    val promoSubtitle: Text?,
    val promoSubtitleRegularPrice: Text?,
    val promoSubtitlePromoPrice: Text?,
    val promoButton: Button?,
    val legalInfo: Text?,
    val legalInfoLinks: Text?,
    val termsOfService: Link?,
    val privacyPolicy: Link?,
) {
    companion object {
        /**
         * Null when the JSON is malformed or lacks a required part.
         */
        fun fromJson(json: String): Promo? {
            return try {
                val promo = Gson().fromJson(json, Promo::class.java)
                val bottomContainer: BottomContainer? = promo?.bottomContainer
                val valid = promo != null && (promo.title as Text?) != null &&
                        (bottomContainer == null || (bottomContainer.color as String?) != null) &&
                        promo.features.orEmpty().all { (it.image as ImageInfo?) != null } &&
                        (promo.header == null || (promo.header.image as ImageInfo?) != null)
                if (valid) promo else null
            } catch (t: Throwable) {
                Log.e("Promo", "Invalid promo JSON", t)
                null
            }
        }
    }
}

data class Text(val text: String?, val color: String?, val backgroundColor: String?)

data class Gradient(val topColor: String?, val bottomColor: String?)

data class Header(val image: ImageInfo)

data class BottomContainer(val color: String)

data class Feature(val image: ImageInfo, val title: String?, val subtitle: String?)

data class PromoProduct(val productId: String?, val discountPercentage: Int?)

data class Link(val text: String?, val url: String?)

/**
 * An image's URL and, when known, its size in pixels (used to reserve its height before it loads).
 */
data class ImageInfo(val url: String?, val width: Int?, val height: Int?)

data class Button(
    val action: String?,
    val actionUrl: String?,
    val text: String?,
    val textColor: String?,
    val backgroundColor: String?,
    val cornerRadius: Int?,
) {
    companion object {
        enum class Action(val value: String) {
            OPEN_URL("open_url"),
            PURCHASE_PRODUCT("purchase_product"),
        }
    }
}
