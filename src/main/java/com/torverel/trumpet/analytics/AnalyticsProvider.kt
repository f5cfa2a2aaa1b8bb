/*
 * Receives named events with Bundle parameters, and API errors as single text messages.
 */
package com.torverel.trumpet.analytics

import android.os.Bundle

interface AnalyticsProvider {
    fun trackTrumpetEvent(event: String, params: Bundle)
    fun trackTrumpetApiError(errorMessage: String)
}
