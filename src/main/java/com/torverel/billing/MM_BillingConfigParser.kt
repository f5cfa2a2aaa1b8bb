/*
 * Parses a JSON string into an MM_BillingConfigData, reading two required product ids and a set of
 * optional display settings, each with its own fallback when the key is absent. Enum-valued keys
 * are upper-cased before lookup, so "top_button" and "TOP_BUTTON" both match; an unknown name is
 * logged and the field keeps its fallback. Malformed JSON, a missing product id, or a key holding
 * a value of the wrong type reaches the caller as a JSONException.
 */
package com.torverel.billing

import com.torverel.billing.config.MM_BillingConfigData
import com.torverel.billing.config.MM_CloseButtonType
import com.torverel.billing.config.MM_PriceBreakdown
import com.torverel.billing.config.MM_ProductBadgeType

import org.json.JSONException
import org.json.JSONObject

object MM_BillingConfigParser {
    @Throws(JSONException::class)
    fun parse(jsonConfig: String): MM_BillingConfigData {
        val json = JSONObject(jsonConfig)
        // JSONObject.getString throws JSONException when the key is absent, so a config without
        // firstProductId fails here.
        val firstProductId = json.getString("firstProductId")
            ?: throw IllegalArgumentException("Invalid JSON - missing firstProductId: $jsonConfig")
        // secondProductId is required in the same way: a missing key throws rather than yielding
        // null.
        val secondProductId = json.getString("secondProductId")
        val showSecondButton = if (json.has("showSecondButton")) json.getBoolean("showSecondButton") else true
        var closeButtonType = MM_CloseButtonType.TOP_BUTTON
        if (json.has("closeButtonType")) {
            val unsanitizedType = json.getString("closeButtonType")
            try {
                // An unknown name makes valueOf throw IllegalArgumentException, which is caught
                // below, so closeButtonType stays TOP_BUTTON.
                closeButtonType = MM_CloseButtonType.valueOf(unsanitizedType.uppercase())
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
        val closeButtonSecondsToAppear = if (json.has("closeButtonSecondsToAppear")) json.getInt("closeButtonSecondsToAppear") else 0
        // The JSON key is spelled showPriceBelowCta with a lower-case "ta", and JSONObject keys
        // are case-sensitive, so "showPriceBelowCTA" would be ignored and give true.
        val showPriceBelowCTA = if (json.has("showPriceBelowCta")) json.getBoolean("showPriceBelowCta") else true
        // Stays null both when the key is absent and when its value names no MM_PriceBreakdown
        // constant.
        var priceBreakdown: MM_PriceBreakdown? = null
        if (json.has("priceBreakdown")) {
            val unsanitizedType = json.getString("priceBreakdown")
            try {
                priceBreakdown = MM_PriceBreakdown.valueOf(unsanitizedType.uppercase())
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
        val showCrossedOutPrice = if (json.has("showCrossedOutPrice")) json.getBoolean("showCrossedOutPrice") else false
        // Unlike the other enums, the fallback depends on the case: a missing key gives
        // DISCOUNT_PERCENTAGE, but a present key with an unknown name leaves null.
        var firstProductBadgeType: MM_ProductBadgeType? = null
        if (json.has("firstProductBadgeType")) {
            val unsanitizedType = json.getString("firstProductBadgeType")
            try {
                firstProductBadgeType = MM_ProductBadgeType.valueOf(unsanitizedType.uppercase())
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        } else {
            firstProductBadgeType = MM_ProductBadgeType.DISCOUNT_PERCENTAGE
        }
        // Arguments are positional, so their order must match the MM_BillingConfigData
        // constructor.
        return MM_BillingConfigData(
            firstProductId,
            secondProductId,
            showSecondButton,
            closeButtonType,
            closeButtonSecondsToAppear,
            showPriceBelowCTA,
            priceBreakdown,
            showCrossedOutPrice,
            firstProductBadgeType
        )
    }
}
