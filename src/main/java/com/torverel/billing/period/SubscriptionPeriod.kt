package com.torverel.billing.period

/**
 * Mirrors MM_PriceBreakdown constant for constant, but the types are not interchangeable.
 */
enum class SubscriptionPeriod {
    ANNUAL,
    MONTHLY,
    WEEKLY,
}

/**
 * The renewal period of the base plan, from MM_BillingHelper's yearly/monthly/weekly checks; null
 * for any other period or no base plan.
 */
fun com.android.billingclient.api.ProductDetails.getSubscriptionPeriod(): SubscriptionPeriod? = with(com.torverel.billing.MM_BillingHelper) {
    when {
        isBasePlanRenewsYearly() -> SubscriptionPeriod.ANNUAL
        isBasePlanRenewsMonthly() -> SubscriptionPeriod.MONTHLY
        isBasePlanRenewsWeekly() -> SubscriptionPeriod.WEEKLY
        else -> null
    }
}
