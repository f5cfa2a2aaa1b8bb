/*
 * Enumerates priceBreakdown choices for MM_BillingConfigData, whose field may be null.
 */
package com.torverel.billing.config

enum class MM_PriceBreakdown {
    ANNUAL,
    MONTHLY,
    WEEKLY,
}
