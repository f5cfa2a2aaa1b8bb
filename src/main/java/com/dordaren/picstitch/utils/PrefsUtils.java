/*
 * Keeps two usage counters and one session mark in the app's default SharedPreferences. The
 * increase methods read a count, add one and write it back with apply, and the trending-popup pair
 * stores and reads a plain int under its own key.
 */
package com.dordaren.picstitch.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Usage counts and marks kept in the default preferences.
 */
public class PrefsUtils {
    public static final String UPGRADE_SCREEN_DISPLAY_COUNT = "upgradeScreenDisplayCount";
    public static final String COLLAGE_START_COUNT = "collageStartCount";
    public static final String LAST_TRENDING_POPUP_SESSION = "lastTrendingPopupSession";

    public static void increaseUpgradeScreenDisplayCount(Context context) {
        increase(context, UPGRADE_SCREEN_DISPLAY_COUNT);
    }

    public static void increaseCollageStartCount(Context context) {
        increase(context, COLLAGE_START_COUNT);
    }

    /** The app session (launch count) in which the trending popup was last shown; 0 when never. */
    public static int getLastTrendingPopupSession(Context context) {
        return prefs(context).getInt(LAST_TRENDING_POPUP_SESSION, 0);
    }

    public static void recordLastTrendingPopupSession(Context context, int session) {
        // apply returns before the disk write, but the in-memory value changes at once, so a
        // following getLastTrendingPopupSession already sees the new session.
        prefs(context).edit().putInt(LAST_TRENDING_POPUP_SESSION, session).apply();
    }

    private static void increase(Context context, String key) {
        SharedPreferences prefs = prefs(context);
        // A key never written reads as 0, so the first call stores 1, the second 2.
        prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
