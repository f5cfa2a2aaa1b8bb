/*
 * Bundles two product IDs, the second one nullable, with close button, price, crossed-out price
 * and badge display options into one immutable value.
 */
package com.torverel.billing.config

data class MM_BillingConfigData(
    val firstProductId: String,
    val secondProductId: String?,
    val showSecondButton: Boolean,
    val closeButtonType: MM_CloseButtonType,
    val closeButtonSecondsToAppear: Int,
    val showPriceBelowCta: Boolean,
    val priceBreakdown: MM_PriceBreakdown?,
    val showCrossedOutPrice: Boolean,
    val firstProductBadgeType: MM_ProductBadgeType?,
)
