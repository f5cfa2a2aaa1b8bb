// Stand-in for Google Analytics v4's Tracker (see GoogleAnalytics in this folder): writes the
// hits it is sent to the log.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private final String propertyId;
    private boolean advertisingIdCollection;

    Tracker(String propertyId) {
        this.propertyId = propertyId;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        advertisingIdCollection = enabled;
    }

    public synchronized void send(Map<String, String> params) {
        Log.d("GoogleAnalytics", propertyId + " " + params);
    }
}
