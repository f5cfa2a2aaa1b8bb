/*
 * Decides which subscription upgrade offer to show, either the standard product or one of a
 * configured list of discounts, from a persisted history of events. initialize stores both
 * configurations and loads the history asynchronously; only when loading finishes does initialized
 * become true and queued listeners fire. upgradePlan returns an enforced product id from
 * preferences if one is set, otherwise a plan cached in activeUpgradePlan that
 * calculateUpgradePlan fills. That cache is cleared by app active or inactive events and by
 * forceSwitchToNextDiscount. calculateUpgradePlan walks a waterfall: standard until usage
 * thresholds are met, then the discounts in order, optionally with standard shown between them.
 */
package com.torverel.subscriptionsengine

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.torverel.subscriptionsengine.internal.EventsHistory
import com.torverel.subscriptionsengine.internal.PrefsUtils
import com.torverel.subscriptionsengine.internal.utils.isToday

class MM_SubscriptionsEngine(val context: Context) {

    /**
     * Configurations are set before loading starts, so until the load callback runs, upgradePlan
     * falls back to standard() because initialized is false. The callback always reports true,
     * notifies queued listeners before the one passed here, and clears the queue.
     */
    fun initialize(configuration: SubscriptionEngineConfiguration, productsConfiguration: SubscriptionEngineProductsConfiguration, listener: InitializationListener?) {
        Log.d("SubscriptionsEngine", "start")

        this.configuration = configuration
        this.productsConfiguration = productsConfiguration

        eventsHistory.load(context) {
            Log.d("SubscriptionsEngine", "started now")
            initialized = true
            initializationListeners.forEach { it.onInitialized(true) }
            initializationListeners.clear()
            listener?.onInitialized(true)
        }
    }

    /**
     * Before initialization the listener is queued and fires once from the load callback in
     * initialize; afterwards it is called at once.
     */
    fun onInitialized(listener: InitializationListener) {
        if (initialized) {
            listener.onInitialized(true)
        } else {
            initializationListeners.add(listener)
        }
    }

    /**
     * Matching is by event name. Clearing the cached plan makes the next upgradePlan call run
     * calculateUpgradePlan again against the updated history.
     */
    fun addEvent(event: Event) {
        eventsHistory.addEvent(context, event)

        // Upgrade plan changes on active/inactive event.
        if (Events.appActive().name == event.name || Events.appInactive().name == event.name) {
            activeUpgradePlan = null
        }
    }

    /**
     * Reads configuration directly, so initialize must have been called first or the lateinit
     * access throws.
     */
    fun canDisplayUpgradePrompt(): Boolean {
        Log.d("SubscriptionsEngine", "canDisplayUpgradePrompt, initialized: $initialized")
        // Display at most one upgrade at app start within the configured number of days
        val minDays = if (upgradePlan().isDiscount) configuration.howOftenToShowUpgradeAtAppStartIfDiscountIsActiveInDays else configuration.howOftenToShowUpgradeAtAppStartIfStandardIsActiveInDays
        // Any standard or discount impression counted within the window blocks the prompt, whether
        // or not usage conditions are met.
        if (eventsHistory.count(listOf(EventCategory.SAW_UPGRADE_STANDARD, EventCategory.SAW_UPGRADE_DISCOUNT), minDays) > 0) return false

        // Check all upgrade conditions
        return meetsUsageConditions()
    }

    /**
     * Standard is always at index 0, followed by the discounts in configured order. Indices here
     * are therefore one higher than in availableDiscountPlans.
     */
    fun availablePlans(): List<UpgradePlan> {
        val result = mutableListOf(standard())
        productsConfiguration.discountProductIds.forEach { result.add(UpgradePlan(it, PlanCategory.DISCOUNT)) }
        return result
    }

    fun availableDiscountPlans(): List<UpgradePlan> {
        val result = mutableListOf<UpgradePlan>()
        productsConfiguration.discountProductIds.forEach { result.add(UpgradePlan(it, PlanCategory.DISCOUNT)) }
        return result
    }

    /**
     * Only discounts carry the DISCOUNT category, so this is true exactly when discountProductIds
     * is non-empty.
     */
    fun hasDiscountPlan(): Boolean {
        return availablePlans().any { it.category == PlanCategory.DISCOUNT }
    }

    /**
     * Finds the plan whose saw-upgrade event has the same name. Returns null when the event's
     * product is not in the current configuration.
     */
    fun planForEvent(event: Event): UpgradePlan? {
        return availablePlans().firstOrNull { Events.sawUpgrade(it).name == event.name }
    }

    fun firstDiscount(): UpgradePlan? {
        return availablePlans().firstOrNull { it.category == PlanCategory.DISCOUNT }
    }

    /**
     * Returns the fallback plan until initialize has supplied productsConfiguration.
     */
    fun standard(): UpgradePlan {
        if (!this::productsConfiguration.isInitialized) {
            return getFallbackStandardPlan()
        }
        return UpgradePlan(productsConfiguration.standardProductId, PlanCategory.STANDARD)
    }

    fun getFallbackStandardPlan(): UpgradePlan {
        return UpgradePlan(
            "invalid_product_id",
            PlanCategory.STANDARD
        )
    }

    /**
     * Records a saw-upgrade event for the next discount so that the history itself advances the
     * waterfall. Does nothing when no discounts are configured.
     */
    fun forceSwitchToNextDiscount() {
        if (!hasDiscountPlan()) return
        val plan = upgradePlan()
        val list = availableDiscountPlans()
        var switchTo = -1
        var lastIndex = -1
        // When standard is shown between discounts, the position comes from the last discount
        // seen, so the step moves past it rather than restarting.
        if (configuration.showStandardBetweenDiscounts && PlanCategory.STANDARD == plan.category) {
            val last = eventsHistory.lastEvent(listOf(EventCategory.SAW_UPGRADE_DISCOUNT))
            val lastPlan = last?.let { planForEvent(it) }
            lastIndex = lastPlan?.let { p -> list.indexOfFirst { it.productId == p.productId } } ?: lastIndex
        }
        // Otherwise the position is the current plan within the discount list. It is -1 when the
        // current plan is standard.
        if (lastIndex <= -1) {
            lastIndex = plan.let { p -> list.indexOfFirst { it.productId == p.productId } }
        }
        // Example with 3 discounts: lastIndex 2 wraps to 0 only while on standard, and stays -1
        // (no switch) while on a discount. lastIndex 0 moves to 1, and -1 moves to 0.
        if (lastIndex >= list.lastIndex) {
            // Past the last discount: restart from the first one only when on standard plan
            if (PlanCategory.STANDARD == plan.category) {
                switchTo = 0
            }
        } else if (lastIndex >= 0) {
            switchTo = lastIndex + 1
        } else {
            switchTo = 0
        }

        if (switchTo in 0..list.size - 1) {
            addEvent(Events.sawUpgrade(list[switchTo]))
            // addEvent clears the cache only for active or inactive events, so it is cleared
            // explicitly here.
            activeUpgradePlan = null
        }
    }

    /**
     * Priority: fallback while unconfigured, then an enforced product id, then the cached
     * waterfall plan, then standard.
     */
    fun upgradePlan(): UpgradePlan {
        if (!this::configuration.isInitialized || !this::productsConfiguration.isInitialized) {
            return getFallbackStandardPlan()
        }
        val enforceProductId = PrefsUtils.getEnforceProductId(context)
        // An enforced id counts as STANDARD only if it equals standardProductId. Any other id is
        // treated as a discount, even if it is not configured.
        if (!enforceProductId.isNullOrEmpty()) {
            val category = if (enforceProductId == productsConfiguration.standardProductId) {
                PlanCategory.STANDARD
            } else {
                PlanCategory.DISCOUNT
            }
            return UpgradePlan(enforceProductId, category)
        } else if (hasDiscountPlan() && initialized) {
            activeUpgradePlan = activeUpgradePlan ?: calculateUpgradePlan()
            return activeUpgradePlan!!
        } else {
            return standard()
        }
    }

    fun calculateUpgradePlan(): UpgradePlan {
        // With no impression in history, the waterfall has not started.
        val lastUpgradeEvent = eventsHistory.lastEvent(listOf(EventCategory.SAW_UPGRADE_STANDARD, EventCategory.SAW_UPGRADE_DISCOUNT))
            ?: return standard()

        // Falls back to -1 when the history yields no span. That value then also fails the strict
        // greater-than minimum-visibility check below.
        val standardPriceActiveDays = eventsHistory.daysSinceActiveUninterrupted(Events.sawUpgrade(standard()), listOf(EventCategory.SAW_UPGRADE_STANDARD, EventCategory.SAW_UPGRADE_DISCOUNT))
            ?: -1
        val sawStandardPriceUpgradeCount = eventsHistory.count(Events.sawUpgrade(standard()), standardPriceActiveDays)

        val isOnDiscountPrice = lastUpgradeEvent.category == EventCategory.SAW_UPGRADE_DISCOUNT
        var discountActiveDays = -1
        var sawDiscountedUpgradeCount = 0
        // Discount statistics are only gathered when the most recent impression was a discount.
        // Otherwise discountActiveDays stays -1.
        if (isOnDiscountPrice) {
            discountActiveDays = eventsHistory.daysSinceActiveUninterrupted(lastUpgradeEvent, listOf(EventCategory.SAW_UPGRADE_STANDARD, EventCategory.SAW_UPGRADE_DISCOUNT))
                ?: -1
            sawDiscountedUpgradeCount = eventsHistory.count(lastUpgradeEvent, discountActiveDays)
        }

        val products = availablePlans()

        // The waterfall restarted when the last discount shown was the final one and the standard plan is shown again
        val lastDiscountUpgradeEvent = eventsHistory.lastEvent(listOf(EventCategory.SAW_UPGRADE_DISCOUNT))
        var waterfallRestarted = false
        // A restart is recognised only when the latest impression is standard and the last
        // discount seen is the final configured discount.
        if (lastDiscountUpgradeEvent?.let { planForEvent(it) } != null && planForEvent(lastUpgradeEvent)?.category == PlanCategory.STANDARD) {
            waterfallRestarted = lastDiscountUpgradeEvent?.let { planForEvent(it) }?.productId == availableDiscountPlans().lastOrNull()?.productId
        }

        // Because && binds tighter than ||, being on a discount already qualifies. Otherwise
        // usage, the standard impression count and days on standard must all pass. After a restart
        // the count threshold doubles, for example from 3 to 6.
        val meetsUsageConditionsForDiscount = discountActiveDays > -1 ||
                meetsUsageConditions() && sawStandardPriceUpgradeCount >= configuration.howManyTimesUserMustSeeStandardPriceToStartShowingDiscounts * (if (waterfallRestarted) 2 else 1) && standardPriceActiveDays > configuration.minimumVisibilityOfStandardPlanInDays

        Log.d("SubscriptionsEngine", "upgradePlan, standardPriceActiveDays: $standardPriceActiveDays, sawDiscountedUpgradeCount: $sawDiscountedUpgradeCount, discountActiveDays: $discountActiveDays, sawStandardPriceUpgradeCount: $sawStandardPriceUpgradeCount, meetsUsageConditionsForDiscount: $meetsUsageConditionsForDiscount, waterfallRestarted: $waterfallRestarted")

        if (!meetsUsageConditionsForDiscount) {
            // Not ready for discount yet
            return standard()
        }

        // A discount first shown today is never advanced on the same day.
        val isDiscountFromToday = if (isOnDiscountPrice) isToday(lastUpgradeEvent.time) else false

        val lastPlan = planForEvent(lastUpgradeEvent)
        // Stays on the current discount while any one of the visibility, impression-count or
        // same-day conditions still holds.
        if (lastPlan != null && isOnDiscountPrice &&
            (discountActiveDays <= configuration.minimumVisibilityOfDiscountPlanInDays ||
                    sawDiscountedUpgradeCount < configuration.howManyTimesUserMustSeeDiscountPriceToGoToNextPrice ||
                    isDiscountFromToday)
        ) {
            // Not ready to display next discount plan yet
            return lastPlan
        }

        // Index within availablePlans, where standard is 0. It is -1 when lastPlan is null.
        val lastProductIndex = products.indexOfFirst { it.productId == lastPlan?.productId }
        val nextPlan: UpgradePlan
        // Branch order matters: an unknown last plan, then the end of the list (back to standard),
        // then a plain sequence, then standard between discounts.
        if (lastPlan == null) {
            nextPlan = if (lastUpgradeEvent.category == EventCategory.SAW_UPGRADE_DISCOUNT) {
                // If we have no previous plan but previous active plan was discount, we need to display first discount plan.
                firstDiscount() ?: standard()
            } else {
                // Otherwise return standard price
                standard()
            }
        } else if (lastProductIndex >= products.size - 1) {
            // Out of plans, return standard plan
            nextPlan = standard()
        } else if (!configuration.showStandardBetweenDiscounts) {
            // Example: from standard (index 0) this yields the first discount; from the first
            // discount (index 1) it yields the second.
            nextPlan = products[lastProductIndex + 1]
        } else if (lastUpgradeEvent.category == EventCategory.SAW_UPGRADE_DISCOUNT) {
            // Display standard price between 2 discounts
            nextPlan = standard()
        } else {
            // Standard price was shown, move on to the next discount
            val discounts = availableDiscountPlans()
            // If the last discount's plan is not in the discount list, lastProductIndex is used
            // instead. With no discount seen, the result is -1, so discountIndex starts at 0.
            val lastDiscountIndex = eventsHistory.lastEvent(listOf(EventCategory.SAW_UPGRADE_DISCOUNT))?.let { event ->
                planForEvent(event)?.let { plan ->
                    discounts.indexOfFirst { it.productId == plan.productId }.let { index -> if (index <= -1) lastProductIndex else index }
                }
            } ?: -1
            var discountIndex = lastDiscountIndex + 1
            // Wraps around. With discounts [A, B] and last discount B (index 1), the next index 2
            // becomes 0.
            discountIndex = if (discountIndex > discounts.size - 1) 0 else discountIndex
            nextPlan = discounts[discountIndex]
            Log.d("SubscriptionsEngine", "calculateUpgradePlan: lastProductIndex: $lastProductIndex, productIndex: $discountIndex, nextPlan: ${nextPlan.productId}")
        }
        return nextPlan
    }

    /**
     * Adds user actions and sessions within the lookback window. For example, 2 actions plus 3
     * sessions gives 5, which passes a minimum of 5.
     */
    fun meetsUsageConditions(): Boolean {
        val minDays = configuration.howFarIntoHistoryToLookToDetectSessionsAndActionsInDays
        val minTotal = configuration.minimumSessionsAndActionsCombinedToStartShowingDiscounts
        val featureEventsCount = eventsHistory.count(EventCategory.USER_ACTION, minDays)
        val sessionsCount = eventsHistory.sessions(minDays).size
        val totalCount = featureEventsCount + sessionsCount
        if (totalCount >= minTotal) {
            Log.d("SubscriptionsEngine", "meetsUsageConditions, total: $totalCount, featureEventsCount: $featureEventsCount, sessionsCount: $sessionsCount")
            return true
        } else {
            Log.d("SubscriptionsEngine", "meetsUsageConditions false, minimumSessionsAndActionsCombinedToStartShowingDiscounts : $minTotal , sessions: $sessionsCount, featureEventsCount: $featureEventsCount")
            return false
        }
    }

    /**
     * Also true when no plan has been displayed yet (null). Calling upgradePlan may compute and
     * cache a plan as a side effect.
     */
    fun hasNewPlan(): Boolean {
        return upgradePlan() != lastPlanDisplayed()
    }

    fun lastPlanDisplayed(): UpgradePlan? {
        return eventsHistory.lastEvent(listOf(EventCategory.SAW_UPGRADE_STANDARD, EventCategory.SAW_UPGRADE_DISCOUNT))?.let { event -> planForEvent(event) }
    }

    /**
     * Cached result of calculateUpgradePlan. Null means the next upgradePlan call recomputes it.
     */
    private var activeUpgradePlan: UpgradePlan? = null
    private val eventsHistory = EventsHistory()
    private lateinit var configuration: SubscriptionEngineConfiguration
    private lateinit var productsConfiguration: SubscriptionEngineProductsConfiguration
    /**
     * Set only by the load callback in initialize and never reset.
     */
    private var initialized = false
    private val initializationListeners = mutableListOf<MM_SubscriptionsEngine.InitializationListener>()

    fun interface InitializationListener {
        fun onInitialized(success: Boolean)
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        private var INSTANCE: MM_SubscriptionsEngine? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): MM_SubscriptionsEngine {
            return INSTANCE ?: throw RuntimeException("Subscriptions Engine was not instantiated. Instantiate Subscriptions Engine with MM_SubscriptionsEngine.instantiate(context: Context) prior to calling this function")
        }

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): MM_SubscriptionsEngine {
            if (INSTANCE == null) {
                INSTANCE = MM_SubscriptionsEngine(context.applicationContext)
            }
            return INSTANCE!!
        }
    }

    object Initializer {
        @JvmStatic
        fun generateFromJson(json: String): SubscriptionEngineConfiguration? {
            return try {
                val gson = Gson()
                gson.fromJson(json, SubscriptionEngineConfiguration::class.java)
            } catch (t: Throwable) {
                Log.e("SubscriptionsEngine", "Error parsing configuration:\n$json", t)
                null
            }
        }
    }

    object Analytics {
        @JvmStatic
        fun createDisplayedUpgradeEvents(plan: UpgradePlan, isUpgradePrompt: Boolean): List<AnalyticsEvent> {
            return createAnalytics("displayed", plan, isUpgradePrompt)
        }

        /**
         * Builds three events that share the planId parameter. For "displayed" with a discount
         * prompt, they are se_upgr_displayed, se_upgr_displayed_prompt_discount and
         * se_upgr_displayed_all_discount. Without a prompt, the second event is
         * se_upgr_displayed_discount.
         */
        fun createAnalytics(action: String, plan: UpgradePlan, isUpgradePrompt: Boolean): List<AnalyticsEvent> {
            val category = if (plan.isDiscount) "discount" else "standard"
            val params = mapOf("planId" to plan.productId)

            val ret = mutableListOf<AnalyticsEvent>()
            ret.add(AnalyticsEvent("se_upgr_$action", params))

            val prompt = if (isUpgradePrompt) "prompt_" else ""
            ret.add(AnalyticsEvent("se_upgr_${action}_$prompt$category", params))
            ret.add(AnalyticsEvent("se_upgr_${action}_all_$category", params))

            return ret
        }

        /**
         * params is nullable in the type, although createAnalytics always sets it.
         */
        data class AnalyticsEvent(val name: String, val params: Map<String, String>?)
    }
}
