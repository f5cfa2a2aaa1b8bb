package io.torverel.marketing.promo.analytics

/**
 * The host app's analytics, handed to MM_MarketingPromo.initialize.
 */
interface AnalyticsProvider {
    fun trackEvent(event: String, params: android.os.Bundle)
}
