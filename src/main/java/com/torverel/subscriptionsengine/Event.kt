package com.torverel.subscriptionsengine

/**
 * One entry of the engine's history (stored with Gson in se.json). Events of one kind share the
 * name; time is when it happened, in milliseconds.
 */
data class Event(
    val name: String,
    val category: EventCategory,
    val time: Long = System.currentTimeMillis(),
)

enum class EventCategory {
    APP_ACTIVE,
    APP_INACTIVE,
    USER_ACTION,
    SAW_UPGRADE_STANDARD,
    SAW_UPGRADE_DISCOUNT,
}

/**
 * The events the engine reads: app sessions (active, then inactive) and which plan an upgrade
 * screen showed.
 */
object Events {
    @JvmStatic
    fun appActive(): Event = Event("app_active", EventCategory.APP_ACTIVE)

    @JvmStatic
    fun appInactive(): Event = Event("app_inactive", EventCategory.APP_INACTIVE)

    @JvmStatic
    fun sawUpgrade(plan: UpgradePlan): Event = Event(
        "saw_upgrade_${plan.productId}",
        if (plan.isDiscount) EventCategory.SAW_UPGRADE_DISCOUNT else EventCategory.SAW_UPGRADE_STANDARD
    )
}
