package io.torverel.email.collection.analytics

/**
 * Receives the email collection popups' events; the app hands its analytics in through
 * MM_EmailCollection.initialize.
 */
interface AnalyticsProvider {
    fun trackEvent(event: String)
}
