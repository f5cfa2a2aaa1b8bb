/*
 * Enumerates firstProductBadgeType choices for MM_BillingConfigData; that field may be null.
 */
package com.torverel.billing.config

enum class MM_ProductBadgeType {
    DISCOUNT_PERCENTAGE,
    MOST_POPULAR,
}
