// Stand-in for AppLovin's privacy settings (ad service, not rebuilt): kept in the app's
// preferences, each flag with whether it was ever set.
package com.applovin.sdk;

import android.content.Context;
import android.content.SharedPreferences;

public class AppLovinPrivacySettings {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("com.applovin.sdk.privacy", Context.MODE_PRIVATE);
    }

    public static void setHasUserConsent(boolean consent, Context context) { prefs(context).edit().putBoolean("consent", consent).apply(); }
    /**
     * A flag never set reads as false; the matching is…Set method tells unset apart from an
     * explicit false.
     */
    public static boolean hasUserConsent(Context context) { return prefs(context).getBoolean("consent", false); }
    public static boolean isUserConsentSet(Context context) { return prefs(context).contains("consent"); }
    public static void setIsAgeRestrictedUser(boolean restricted, Context context) { prefs(context).edit().putBoolean("age_restricted", restricted).apply(); }
    public static boolean isAgeRestrictedUser(Context context) { return prefs(context).getBoolean("age_restricted", false); }
    public static boolean isAgeRestrictedUserSet(Context context) { return prefs(context).contains("age_restricted"); }
    public static void setDoNotSell(boolean doNotSell, Context context) { prefs(context).edit().putBoolean("do_not_sell", doNotSell).apply(); }
    public static boolean isDoNotSell(Context context) { return prefs(context).getBoolean("do_not_sell", false); }
    public static boolean isDoNotSellSet(Context context) { return prefs(context).contains("do_not_sell"); }
}
