// Stand-in for AppLovin's SDK entry (ad service, not rebuilt): one instance per process holding
// its settings; initialization completes at once on the main thread, with no server reached.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

public class AppLovinSdk {
    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private static AppLovinSdk instance;
    private static Context instanceContext;

    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private final String userIdentifier = UUID.randomUUID().toString();
    private AppLovinSdkConfiguration configuration;
    private String mediationProvider;

    public static synchronized AppLovinSdk getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instanceContext != application) {
            instance = new AppLovinSdk();
            instanceContext = application;
        }
        return instance;
    }

    public static void initializeSdk(Context context, SdkInitializationListener listener) {
        AppLovinSdk sdk = getInstance(context);
        new Handler(Looper.getMainLooper()).post(() -> {
            // The country comes from the device's first locale, unlike AppLovin, whose
            // configuration carries the country its servers detect.
            sdk.configuration = new AppLovinSdkConfiguration(context.getResources().getConfiguration().getLocales().get(0).getCountry());
            listener.onSdkInitialized(sdk.configuration);
        });
    }

    public boolean isInitialized() {
        return configuration != null;
    }

    public void setMediationProvider(String provider) {
        mediationProvider = provider;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public AppLovinSdkConfiguration getConfiguration() {
        return configuration;
    }

    public String getUserIdentifier() {
        return userIdentifier;
    }

    /**
     * Only logs; AppLovin's opens the mediation debugger screen.
     */
    public void showMediationDebugger() {
        Log.i("AppLovinSdk", "The mediation debugger is not part of this stand-in");
    }
}
