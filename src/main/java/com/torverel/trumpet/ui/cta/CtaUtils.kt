/*
 * Chooses the call-to-action label for a promo's thumbnail and expanded views, and carries out a
 * tapped CTA action. Both label lookups work the same way. A per-promo button text wins first.
 * Otherwise a string is chosen from the global config by whether the promo's target package equals
 * the host app's package, by content type and by subscriber status. If no string is chosen, a
 * string resource is used. useGooglePlayCtaFormat applies the same override and package checks
 * before reading a config flag, and handleAction routes each action by its type.
 */
package com.torverel.trumpet.ui.cta

import android.content.Context
import com.torverel.mm_trumpet.R
import com.torverel.trumpet.MM_Trumpet
import com.torverel.trumpet.model.ActionType
import com.torverel.trumpet.model.CTAAction
import com.torverel.trumpet.model.ContentType
import com.torverel.trumpet.model.Promo
import com.torverel.trumpet.util.openUrl

internal object CtaUtils {
    /**
     * Example: with no button text, a target package equal to the host's and content type
     * PROMOTION, the result is appInAppPromotionFreeUser even for subscribers. Any content type
     * other than EVERGREEN or PROMOTION falls through to trumpet_read_more.
     */
    fun getCtaLabelThumbnail(context: Context, promo: Promo): String {
        if (promo.ctaButton?.text != null) {
            return promo.ctaButton.text
        }

        // A null targetAppAndroid gives a null package. Against a non-null host package that
        // compares unequal, so such a promo takes the else branch, which uses the crossPromo keys.
        val isAppCrossPromo = promo.targetAppAndroid?.packageName == MM_Trumpet.getInstance(context).app.packageName
        val isEvergreen = promo.contentType == ContentType.EVERGREEN
        val isPromotion = promo.contentType == ContentType.PROMOTION
        val isSubscriber = MM_Trumpet.getInstance(context).app.isSubscriber

        val ctaConfig = MM_Trumpet.getInstance(context).globalConfig.ctaButton.text

        if (isAppCrossPromo) {
            if (isEvergreen) {
                return if (isSubscriber) ctaConfig.appInAppEvergreenSubscriber else ctaConfig.appInAppEvergreenFreeUser
            } else if (isPromotion) {
                return ctaConfig.appInAppPromotionFreeUser
            }
        } else {
            if (isEvergreen) {
                return if (isSubscriber) ctaConfig.crossPromoEvergreenSubscriber else ctaConfig.crossPromoEvergreenFreeUser
            } else if (isPromotion) {
                return if (isSubscriber) ctaConfig.crossPromoPromotionSubscriber else ctaConfig.crossPromoPromotionFreeUser
            }
        }

        return context.getString(R.string.trumpet_read_more)
    }

    /**
     * Only the expanded button text is checked here, not the thumbnail's. An explicit text or a
     * target equal to the host package returns false before the config flag is read.
     */
    fun useGooglePlayCtaFormat(context: Context, promo: Promo): Boolean {
        if (promo.expanded.ctaButton?.text != null) {
            return false
        }

        val isAppCrossPromo = promo.targetAppAndroid?.packageName == MM_Trumpet.getInstance(context).app.packageName
        if (isAppCrossPromo) {
            return false
        }

        return MM_Trumpet.getInstance(context).globalConfig.expanded.ctaButton.text.googlePlayButtonCta
    }

    /**
     * Mirrors getCtaLabelThumbnail but reads the expanded config, and falls back to trumpet_get
     * instead.
     */
    fun getCtaLabelExpanded(context: Context, promo: Promo): String {
        if (promo.expanded.ctaButton?.text != null) {
            return promo.expanded.ctaButton.text
        }

        val isAppCrossPromo = promo.targetAppAndroid?.packageName == MM_Trumpet.getInstance(context).app.packageName
        val isEvergreen = promo.contentType == ContentType.EVERGREEN
        val isPromotion = promo.contentType == ContentType.PROMOTION
        val isSubscriber = MM_Trumpet.getInstance(context).app.isSubscriber

        val ctaConfig = MM_Trumpet.getInstance(context).globalConfig.expanded.ctaButton.text

        if (isAppCrossPromo) {
            if (isEvergreen) {
                return if (isSubscriber) ctaConfig.appInAppEvergreenSubscriber else ctaConfig.appInAppEvergreenFreeUser
            } else if (isPromotion) {
                return ctaConfig.appInAppPromotionFreeUser
            }
        } else {
            if (isEvergreen) {
                return if (isSubscriber) ctaConfig.crossPromoEvergreenSubscriber else ctaConfig.crossPromoEvergreenFreeUser
            } else if (isPromotion) {
                return if (isSubscriber) ctaConfig.crossPromoPromotionSubscriber else ctaConfig.crossPromoPromotionFreeUser
            }
        }

        return context.getString(R.string.trumpet_get)
    }

    fun handleAction(context: Context, action: CTAAction) {
        when (action.type) {
            ActionType.OPEN_DEEPLINK -> openDeeplink(context, action)
            // Any other action type is ignored without effect.
            ActionType.OPEN_URL -> context.openUrl(action.url)
            else -> {}
        }
    }

    /**
     * Any Throwable from the deeplink attempt is printed, and then action.url is opened instead.
     * An exception from that second call is not caught here.
     */
    private fun openDeeplink(context: Context, action: CTAAction) {
        try {
            // Try to open deeplink
            context.openUrl(action.deeplink, true)
        } catch (t: Throwable) {
            t.printStackTrace()
            // Fallback to opening url
            context.openUrl(action.url)
        }
    }
}
