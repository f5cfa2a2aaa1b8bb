/*
 * Holds Trumpet's look and refresh settings as read from config_v2.json, plus a DEFAULT instance
 * defined entirely in code.
 */
package com.torverel.trumpet.model

/**
 * One block of config_v2.json. The file maps a package name (or "default") to a platform
 * ("android" or "default") to one of these.
 */
data class GlobalConfig(
    val refreshIntervalHours: Int,
    val carouselTitle: Text,
    val title: TextConfig,
    val subtitle: TextConfig,
    val ctaButton: CtaButtonConfig,
    val expanded: ExpandedConfig
) {
    companion object {
        /**
         * Shared by both CTA buttons of DEFAULT, so the card and the expanded screen show the same
         * labels; the Play-style button is off.
         */
        private val DEFAULT_CTA_TEXT = CtaTextConfig(
            appInAppEvergreenSubscriber = "Open",
            appInAppEvergreenFreeUser = "Try",
            appInAppPromotionFreeUser = "Get",
            crossPromoEvergreenSubscriber = "Get",
            crossPromoEvergreenFreeUser = "Get",
            crossPromoPromotionSubscriber = "Get",
            crossPromoPromotionFreeUser = "Get",
            googlePlayButtonCta = false
        )

        @JvmField
        val DEFAULT = GlobalConfig(
            refreshIntervalHours = 6,
            carouselTitle = Text("Discover", Color("#000000")),
            title = TextConfig(Color("#FFFFFF")),
            subtitle = TextConfig(Color("#EEEEEE")),
            ctaButton = CtaButtonConfig(Color("#FFFFFF"), Color("#1E88E5"), DEFAULT_CTA_TEXT),
            expanded = ExpandedConfig(
                title = TextConfig(Color("#000000")),
                subtitle = TextConfig(Color("#555555")),
                message = TextConfig(Color("#333333")),
                ctaButton = CtaButtonConfig(Color("#FFFFFF"), Color("#1E88E5"), DEFAULT_CTA_TEXT)
            )
        )
    }
}
