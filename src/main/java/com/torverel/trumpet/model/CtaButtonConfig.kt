package com.torverel.trumpet.model

data class CtaButtonConfig(
    val textColor: Color,
    val backgroundColor: Color,
    val text: CtaTextConfig
)

/**
 * CTA labels by promo kind (in-app or cross-promo, evergreen or promotion) and user kind.
 */
data class CtaTextConfig(
    val appInAppEvergreenSubscriber: String,
    val appInAppEvergreenFreeUser: String,
    val appInAppPromotionFreeUser: String,
    val crossPromoEvergreenSubscriber: String,
    val crossPromoEvergreenFreeUser: String,
    val crossPromoPromotionSubscriber: String,
    val crossPromoPromotionFreeUser: String,
    val googlePlayButtonCta: Boolean
)
