// Stand-in for the Flurry Analytics SDK (com.flurry.android.FlurryAgent): an outside analytics
// service that no registry serves in the form the app calls (onStartSession with an API key).
// It writes the events to the log; nothing is sent.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";
    private static String versionName;

    private FlurryAgent() {
    }

    public static void onStartSession(Context context, String apiKey) {
        Log.d(TAG, "session start " + apiKey);
    }

    public static void onEndSession(Context context) {
        Log.d(TAG, "session end");
    }

    public static void setVersionName(String name) {
        versionName = name;
    }

    public static synchronized void logEvent(String eventId) {
        Log.d(TAG, eventId + " (" + versionName + ")");
    }

    public static synchronized void logEvent(String eventId, Map<String, String> parameters) {
        String entry = parameters == null || parameters.isEmpty() ? eventId : eventId + " " + parameters;
        Log.d(TAG, entry + " (" + versionName + ")");
    }
}
