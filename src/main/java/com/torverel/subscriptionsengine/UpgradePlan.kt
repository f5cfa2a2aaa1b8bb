package com.torverel.subscriptionsengine

enum class PlanCategory {
    STANDARD,
    DISCOUNT,
}

/**
 * A product the upgrade screen can offer, standard price or one of the discounts.
 */
data class UpgradePlan(val productId: String, val category: PlanCategory) {
    val isDiscount: Boolean
        get() = category == PlanCategory.DISCOUNT
}
