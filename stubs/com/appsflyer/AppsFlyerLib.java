// Stand-in for AppsFlyer's SDK (attribution service, not rebuilt): no attribution server is
// reached. It keeps the device's AppsFlyer id (made once, kept in preferences), the start/stop
// state and the user data given to it; a start with a dev key succeeds on the main thread, one
// without fails. Events are written to the log under the tag "AppsFlyer" in place of being sent,
// and dropped while the SDK is stopped.
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyer";
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    private String devKey;
    private boolean stopped;
    private boolean disableAdvertisingIdentifiers;
    private String customerUserId;
    private final Map<String, Object> additionalData = new HashMap<>();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener conversionListener, Context context) {
        this.devKey = devKey;
        return this;
    }

    public void start(Context context, String devKey, AppsFlyerRequestListener listener) {
        String key = devKey != null ? devKey : this.devKey;
        stopped = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (key == null || key.isEmpty()) {
                stopped = true;
                if (listener != null) listener.onError(41, "No dev key");
            } else if (listener != null) {
                listener.onSuccess();
            }
        });
    }

    public void stop(boolean shouldStop, Context context) {
        stopped = shouldStop;
    }

    public boolean isStopped() {
        return stopped;
    }

    public String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("com.appsflyer.stand-in", Context.MODE_PRIVATE);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + UUID.randomUUID().getMostSignificantBits();
            prefs.edit().putString("uid", uid).apply();
        }
        return uid;
    }

    public void setDisableAdvertisingIdentifiers(boolean disable) {
        disableAdvertisingIdentifiers = disable;
    }

    public void setCustomerUserId(String userId) {
        customerUserId = userId;
    }

    public void setAdditionalData(Map<String, Object> data) {
        additionalData.putAll(data);
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        if (stopped) {
            Log.w(TAG, "SDK stopped, event dropped: " + eventName);
            return;
        }
        Log.i(TAG, "logEvent " + eventName + " " + (eventValues != null ? eventValues : "{}"));
    }
}
