package com.torverel.billing.period

/**
 * Mirrors MM_PriceBreakdown constant for constant, but the types are not interchangeable.
 */
enum class SubscriptionPeriod {
    ANNUAL,
    MONTHLY,
    WEEKLY,
}
