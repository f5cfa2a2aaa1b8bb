/*
 * Provides extension functions on Play Billing ProductDetails that pick pricing phases from the
 * first subscription offer and turn them into prices, currency codes and renewal checks. Three
 * selectors sort the phases into kinds: the base phase is the highest nonzero price, the discount
 * phase is the lowest nonzero price strictly below it, and the free trial is the first zero-price
 * phase. The public getters all build on these selectors. One-time "inapp" products read
 * oneTimePurchaseOfferDetails instead. Cross-period figures scale base micros by fixed factors of
 * 12 months, 52 weeks and 4 weeks per month, then format the result through MM_MoneyHelper.
 */
package com.torverel.billing

import com.android.billingclient.api.ProductDetails
import com.torverel.billing.period.SubscriptionPeriod
import com.torverel.billing.period.getSubscriptionPeriod

import java.util.regex.Pattern

object MM_BillingHelper {
    fun ProductDetails.getBasePricingPhase(): ProductDetails.PricingPhase? {
        // Only the offer at index 0 is examined; any later offers are ignored.
        if (this.subscriptionOfferDetails.isNullOrEmpty()) {
            return null
        }
        // Sorting descending picks the most expensive paid phase, so phases of 0, 1.99 and 4.99
        // yield the 4.99 phase as base.
        return this.subscriptionOfferDetails
            ?.get(0)
            ?.pricingPhases
            ?.pricingPhaseList
            ?.stream()
            ?.filter {
                // Zero-price phases are excluded so a free trial is never taken as the base price.
                it.priceAmountMicros != 0L
            }
            ?.sorted { a, b -> b.priceAmountMicros.compareTo(a.priceAmountMicros) }
            ?.findFirst()
            ?.orElse(null)
    }

    fun ProductDetails.getDiscountPricingPhase(): ProductDetails.PricingPhase? {
        // A phase counts as a discount only if it is strictly cheaper than the base, so a plan
        // with one paid price has no discount phase. For example, phases of 1.99 and 4.99 give
        // 1.99.
        val baseCost = getBasePricingPhase()?.priceAmountMicros ?: Long.MAX_VALUE
        if (this.subscriptionOfferDetails.isNullOrEmpty()) {
            return null
        }
        return this.subscriptionOfferDetails
            ?.get(0)
            ?.pricingPhases
            ?.pricingPhaseList
            ?.stream()
            ?.filter {
                it.priceAmountMicros != 0L && it.priceAmountMicros < baseCost
            }
            ?.sorted { a, b -> a.priceAmountMicros.compareTo(b.priceAmountMicros) }
            ?.findFirst()
            ?.orElse(null)
    }

    fun ProductDetails.getFreeTrialPricingPhase(): ProductDetails.PricingPhase? {
        if (this.subscriptionOfferDetails.isNullOrEmpty()) {
            return null
        }
        return this.subscriptionOfferDetails
            ?.get(0)
            ?.pricingPhases
            ?.pricingPhaseList
            ?.stream()
            ?.filter {
                // Takes the first zero-price phase in list order, with no sorting.
                it.priceAmountMicros == 0L
            }
            ?.findFirst()
            ?.orElse(null)
    }

    @JvmStatic
    fun ProductDetails.getBasePrice(): String {
        // Products of type "inapp" have no pricing phases, so the one-time offer supplies the
        // price; a missing offer gives an empty string.
        return if ("inapp" == this.productType) {
            this.oneTimePurchaseOfferDetails?.formattedPrice ?: ""
        } else {
            this.getBasePricingPhase()?.formattedPrice ?: ""
        }
    }

    @JvmStatic
    fun ProductDetails.getBasePriceMicros(): Long {
        return if ("inapp" == this.productType) {
            // A missing price yields 0, which makes every per-period helper below compute zero.
            this.oneTimePurchaseOfferDetails?.priceAmountMicros ?: 0L
        } else {
            this.getBasePricingPhase()?.priceAmountMicros ?: 0L
        }
    }

    @JvmStatic
    fun ProductDetails.getCurrencyCode(): String {
        return if ("inapp" == this.productType) {
            this.oneTimePurchaseOfferDetails?.priceCurrencyCode ?: ""
        } else {
            this.getBasePricingPhase()?.priceCurrencyCode ?: ""
        }
    }

    @JvmStatic
    fun ProductDetails.isBasePlanRenewsYearly(): Boolean {
        // Matches the base phase's ISO 8601 billing period exactly, so a null phase or a period
        // such as "P12M" returns false.
        return "P1Y".equals(this.getBasePricingPhase()?.billingPeriod, ignoreCase = true)
    }

    @JvmStatic
    fun ProductDetails.isBasePlanRenewsMonthly(): Boolean {
        return "P1M".equals(this.getBasePricingPhase()?.billingPeriod, ignoreCase = true)
    }

    @JvmStatic
    fun ProductDetails.isBasePlanRenewsWeekly(): Boolean {
        return "P1W".equals(this.getBasePricingPhase()?.billingPeriod, ignoreCase = true)
    }

    @JvmStatic
    fun ProductDetails.getDiscountPrice(): String {
        return getDiscountPricingPhase()?.formattedPrice ?: ""
    }

    @JvmStatic
    fun ProductDetails.getDiscountPriceMicros(): Long {
        return getDiscountPricingPhase()?.priceAmountMicros ?: 0L
    }

    @JvmStatic
    fun ProductDetails.isFreeTrialEnabledForUser(): Boolean {
        return getFreeTrialPricingPhase() != null
    }

    @JvmStatic
    fun ProductDetails.getFreeTrialPeriod(): String? {
        return getFreeTrialPricingPhase()?.billingPeriod
    }

    @JvmStatic
    fun ProductDetails.getFreeTrialPeriodDays(): Int {
        // A null or blank period parses to 0 days.
        return parsePeriodDaysISO8601(getFreeTrialPeriod())
    }

    @JvmStatic
    fun ProductDetails.getHasFreeTrial(): Boolean {
        // Also requires a positive parsed length, so a zero-price phase whose period yields 0 days
        // does not count as a trial.
        return isFreeTrialEnabledForUser() && getFreeTrialPeriodDays() > 0
    }

    /**
     * Use this function to pre-format the value.
     */
    @JvmStatic
    fun ProductDetails.getAnnualPricePerMonth(): String {
        // Integer division on micros truncates: 59_990_000 / 12 gives 4_999_166 micros.
        val perMonthPrice = getBasePriceMicros() / 12
        return MM_MoneyHelper.formatPrice(MM_MoneyHelper.microToPrice(perMonthPrice), getCurrencyCode())
    }

    /**
     * Use this function to pre-format the value.
     */
    @JvmStatic
    fun ProductDetails.getAnnualPricePerWeek(): String {
        val perWeekPrice = getBasePriceMicros() / 52
        return MM_MoneyHelper.formatPrice(MM_MoneyHelper.microToPrice(perWeekPrice), getCurrencyCode())
    }

    /**
     * Use this function to pre-format the value.
     */
    @JvmStatic
    fun ProductDetails.getMonthlyPricePerYear(): String {
        val perYearPrice = getBasePriceMicros() * 12
        return MM_MoneyHelper.formatPrice(MM_MoneyHelper.microToPrice(perYearPrice), getCurrencyCode())
    }

    /**
     * Use this function to pre-format the value.
     */
    @JvmStatic
    fun ProductDetails.getMonthlyPricePerWeek(): String {
        // A month is treated as exactly 4 weeks here, not 52/12.
        val perWeekPrice = getBasePriceMicros() / 4
        return MM_MoneyHelper.formatPrice(MM_MoneyHelper.microToPrice(perWeekPrice), getCurrencyCode())
    }

    /**
     * Use this function to pre-format the value.
     */
    @JvmStatic
    fun ProductDetails.getWeeklyPricePerYear(): String {
        val perYearPrice = getBasePriceMicros() * 52
        return MM_MoneyHelper.formatPrice(MM_MoneyHelper.microToPrice(perYearPrice), getCurrencyCode())
    }

    /**
     * Use this function to pre-format the value.
     */
    @JvmStatic
    fun ProductDetails.getWeeklyPricePerMonth(): String {
        val perMonthPrice = getBasePriceMicros() * 4
        return MM_MoneyHelper.formatPrice(MM_MoneyHelper.microToPrice(perMonthPrice), getCurrencyCode())
    }

    /**
     * Returns pricing value adjusted for the given subscriptionPeriod. Does NOT take free trial period into account.
     */
    @JvmStatic
    fun ProductDetails.getPriceValueAdjustedForSubscriptionPeriod(subscriptionPeriod: SubscriptionPeriod): Double {
        // Each inner else returns 0.0 when the product's own period is none of the three handled
        // values.
        val currentPeriod = this.getSubscriptionPeriod()
        return when (subscriptionPeriod) {
            SubscriptionPeriod.ANNUAL -> when (currentPeriod) {
                // A monthly price of 9_990_000 micros becomes 119_880_000 micros for the annual
                // figure.
                SubscriptionPeriod.MONTHLY -> MM_MoneyHelper.microToPrice(getBasePriceMicros() * 12)
                SubscriptionPeriod.WEEKLY -> MM_MoneyHelper.microToPrice(getBasePriceMicros() * 52)
                SubscriptionPeriod.ANNUAL -> MM_MoneyHelper.microToPrice(getBasePriceMicros())
                else -> 0.toDouble()
            }

            SubscriptionPeriod.MONTHLY -> when (currentPeriod) {
                SubscriptionPeriod.ANNUAL -> MM_MoneyHelper.microToPrice(getBasePriceMicros() / 12)
                SubscriptionPeriod.WEEKLY -> MM_MoneyHelper.microToPrice(getBasePriceMicros() * 4)
                SubscriptionPeriod.MONTHLY -> MM_MoneyHelper.microToPrice(getBasePriceMicros())
                else -> 0.toDouble()
            }

            SubscriptionPeriod.WEEKLY -> when (currentPeriod) {
                // Truncating integer division again: 59_990_000 / 52 gives 1_153_653 micros per
                // week.
                SubscriptionPeriod.ANNUAL -> MM_MoneyHelper.microToPrice(getBasePriceMicros() / 52)
                SubscriptionPeriod.MONTHLY -> MM_MoneyHelper.microToPrice(getBasePriceMicros() / 4)
                SubscriptionPeriod.WEEKLY -> MM_MoneyHelper.microToPrice(getBasePriceMicros())
                else -> 0.toDouble()
            }
        }
    }

    /**
     * Parses billing periods like "P7D" (7 days) into a number of days. Used for trial periods,
     * which are the free phases of the price.
     */
    fun parsePeriodDaysISO8601(periodText: String?): Int {
        // Check null and empty period values
        if (periodText.isNullOrBlank()) return 0
        var days = 0
        // Each unit is an optional group (1, 3, 5, 7) that wraps its digits (2, 4, 6, 8). The ^
        // anchor means only a string starting with "P" matches, and the loop finds at most one
        // match.
        val pt = Pattern.compile("^P((\\d+)?Y)?((\\d+)?M)?((\\d+)?W)?((\\d+)?D)?")
        val m = pt.matcher(periodText)
        while (m.find()) {
            // A unit letter without digits, as in "PY", sets the outer group but leaves the digit
            // group null, so it adds nothing. As a worked case, "P1Y2M" gives 365 + 60 = 425 days.
            if (m.group(1) != null) m.group(2)?.let { days += it.toInt() * 365 }
            if (m.group(3) != null) m.group(4)?.let { days += it.toInt() * 30 }
            if (m.group(5) != null) m.group(6)?.let { days += it.toInt() * 7 }
            // Days add unscaled, so "P7D" gives 7 and "P2W3D" gives 17.
            if (m.group(7) != null) m.group(8)?.let { days += it.toInt() }
        }
        return days
    }
}
