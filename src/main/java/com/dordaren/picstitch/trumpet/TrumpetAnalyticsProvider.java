/*
 * Routes Trumpet analytics events into the app's logger and reports Trumpet API errors to
 * Crashlytics, but only when performance consent was given. A lazily created, synchronized
 * singleton is handed to Trumpet at startup.
 */
package com.dordaren.picstitch.trumpet;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.dordaren.picstitch.utils.IvoryHelper;
import com.dordaren.picstitch.analytics.AnalyticsLogger;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.torverel.trumpet.analytics.AnalyticsProvider;

class TrumpetAnalyticsProvider implements AnalyticsProvider {
    private static TrumpetAnalyticsProvider INSTANCE;

    public static synchronized TrumpetAnalyticsProvider getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new TrumpetAnalyticsProvider();
        }
        return INSTANCE;
    }


    public TrumpetAnalyticsProvider() {
    }

    @Override
    public void trackTrumpetEvent(@NonNull String eventName, @NonNull Bundle params) {
        AnalyticsLogger.logEvent(eventName, params);
    }

    @Override
    public void trackTrumpetApiError(@NonNull String error) {
        if (IvoryHelper.hasPerformanceConsent()) {
            // The error text is wrapped in a new Exception so Crashlytics records it as a
            // non-fatal carrying that message.
            FirebaseCrashlytics.getInstance().recordException(new Exception(error));
        }
    }
}
