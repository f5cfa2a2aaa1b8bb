package com.torverel.subscriptionsengine

/**
 * The engine's rules, read with Gson from the remote JSON whose keys are these field names.
 */
data class SubscriptionEngineConfiguration(
    val howOftenToShowUpgradeAtAppStartIfDiscountIsActiveInDays: Int,
    val howOftenToShowUpgradeAtAppStartIfStandardIsActiveInDays: Int,
    val howManyTimesUserMustSeeStandardPriceToStartShowingDiscounts: Int,
    val minimumVisibilityOfStandardPlanInDays: Int,
    val minimumVisibilityOfDiscountPlanInDays: Int,
    val howManyTimesUserMustSeeDiscountPriceToGoToNextPrice: Int,
    val howFarIntoHistoryToLookToDetectSessionsAndActionsInDays: Int,
    val minimumSessionsAndActionsCombinedToStartShowingDiscounts: Int,
    val showStandardBetweenDiscounts: Boolean,
)

/**
 * The standard product and the discount products in waterfall order.
 */
data class SubscriptionEngineProductsConfiguration(
    val standardProductId: String,
    val discountProductIds: List<String>,
)
