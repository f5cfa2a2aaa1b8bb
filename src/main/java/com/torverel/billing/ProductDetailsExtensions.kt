/*
 * Exposes MM_BillingHelper's ProductDetails extension functions as read-only extension properties.
 * Each getter enters MM_BillingHelper with `with` so its member extensions resolve, and it calls
 * the function again on every read, with nothing cached.
 */
package com.torverel.billing

import com.android.billingclient.api.ProductDetails

// Property forms of the MM_BillingHelper extension functions, for callers that read them as
// com.torverel.billing.basePrice and so on.

val ProductDetails.basePrice: String get() = with(MM_BillingHelper) { getBasePrice() }

val ProductDetails.basePriceMicros: Long get() = with(MM_BillingHelper) { getBasePriceMicros() }

val ProductDetails.currencyCode: String get() = with(MM_BillingHelper) { getCurrencyCode() }

val ProductDetails.discountPrice: String get() = with(MM_BillingHelper) { getDiscountPrice() }

val ProductDetails.freeTrialPeriodDays: Int get() = with(MM_BillingHelper) { getFreeTrialPeriodDays() }

val ProductDetails.isBasePlanRenewsYearly: Boolean get() = with(MM_BillingHelper) { isBasePlanRenewsYearly() }

val ProductDetails.isBasePlanRenewsMonthly: Boolean get() = with(MM_BillingHelper) { isBasePlanRenewsMonthly() }

val ProductDetails.isBasePlanRenewsWeekly: Boolean get() = with(MM_BillingHelper) { isBasePlanRenewsWeekly() }
