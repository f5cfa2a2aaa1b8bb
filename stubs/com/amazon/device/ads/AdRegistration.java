// Stand-in for Amazon Publisher Services' registration (ad service, not rebuilt): holds the app
// id and settings given to it.
package com.amazon.device.ads;

import android.content.Context;

public class AdRegistration {
    private static AdRegistration instance;
    private final String appId;
    private static DTBAdNetworkInfo adNetworkInfo;
    private static String[] mraidVersions = {};
    private static MRAIDPolicy mraidPolicy;
    private static boolean geoLocation;

    private AdRegistration(String appId) {
        this.appId = appId;
    }

    /**
     * The context is ignored here and only the app id is kept, unlike the real SDK, which
     * initializes with it.
     */
    public static synchronized AdRegistration getInstance(String appId, Context context) {
        if (instance == null || !instance.appId.equals(appId)) instance = new AdRegistration(appId);
        return instance;
    }

    public static boolean isInitialized() { return instance != null; }
    public static void setAdNetworkInfo(DTBAdNetworkInfo info) { adNetworkInfo = info; }
    public static void setMRAIDSupportedVersions(String[] versions) { mraidVersions = versions; }
    public static void setMRAIDPolicy(MRAIDPolicy policy) { mraidPolicy = policy; }
    public static void useGeoLocation(boolean use) { geoLocation = use; }
}
