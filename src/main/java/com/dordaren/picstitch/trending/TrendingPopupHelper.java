/*
 * Decides whether the trending popup may appear and supplies its parsed configuration. getConfig
 * reads the remote config JSON and caches a successful result in a static field, which both the
 * decision logic and the fragment read. shouldDisplayTrendingPopup compares the current launch
 * count with the session stored by onTrendingPopupDisplayed, so each display restarts the
 * threshold count.
 */
package com.dordaren.picstitch.trending;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.dordaren.picstitch.utils.PrefsUtils;
import com.dordaren.picstitch.utils.UpdateUtils;
import com.dordaren.reusable.remoteconfig.RemoteConfig;
import com.torverel.ivorysdk.core.Ivory_Java;
import com.torverel.ivorysdk.core.PlatformHelper;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class TrendingPopupHelper {
    /**
     * Stays null while parsing fails or required values are missing, so getConfig parses again on
     * each call until it succeeds.
     */
    private static TrendingPopupConfig config;

    public static boolean shouldDisplayTrendingPopup(Context context) {
        // Skip first session.
        long launchCount = PlatformHelper.Instance.GetPersistentData(Ivory_Java.SystemMetrics.APPLICATION_LaunchCount, 0L);
        if (launchCount == 1) {
            return false;
        }

        // Don't display while app update is required.
        boolean isUpdateRequired = UpdateUtils.checkForUpdate(context);
        if (isUpdateRequired) {
            return false;
        }

        // Don't display if disable from server.
        TrendingPopupConfig config = getConfig();
        if (config == null) {
            return false;
        }
        if (!config.isEnabled()) {
            return false;
        }

        // If never displayed before, display.
        int lastTrendingPopupSession = PrefsUtils.getLastTrendingPopupSession(context);
        if (lastTrendingPopupSession <= 0) {
            return true;
        }

        // If session threshold matched, display.
        int sessions = Ivory_Java.Instance.Metrics.GetValueLong(Ivory_Java.SystemMetrics.APPLICATION_LaunchCount).intValue();
        // Example: last shown at launch 5 with threshold 3, launch 7 gives 2 and returns false,
        // while launch 8 gives 3 and returns true. A threshold of 0 allows the popup on every
        // launch.
        if ((sessions - lastTrendingPopupSession) >= config.getThreshold()) {
            return true;
        }

        return false;
    }

    public static void showTrendingPopup(FragmentActivity activity) {
        TrendingPopupFragment.show(activity);
    }

    public static void onTrendingPopupDisplayed(Context context) {
        PrefsUtils.recordLastTrendingPopupSession(context, Ivory_Java.Instance.Metrics.GetValueLong(Ivory_Java.SystemMetrics.APPLICATION_LaunchCount).intValue());
    }

    // Parses the remote config JSON; title, subtitle and button are objects keyed by language.
    @Nullable
    public static TrendingPopupConfig getConfig() {
        if (config != null) {
            return config;
        }

        String json = RemoteConfig.trendingPopupConfig();
        boolean enabled = false;
        // The -1 and null defaults mark values not read; the check below builds a config only when
        // every required value was parsed.
        int threshold = -1;
        String image = null;
        int layoutId = -1;
        String title = null;
        String subtitle = null;
        String button = null;

        try {
            JSONObject object = new JSONObject(json);
            // A missing key or a wrong type throws JSONException, which leaves the later values at
            // their defaults, so no config is built. enabled is not validated, so a parsed config
            // can still be disabled.
            enabled = object.getBoolean("trending_popup_enabled");
            threshold = object.getInt("trending_popup_threshold");
            image = object.getString("trending_popup_image");
            layoutId = object.getInt("trending_popup_layout_ID");
            title = localizedString(object.getJSONObject("trending_popup_title"));
            subtitle = localizedString(object.getJSONObject("trending_popup_subtitle"));
            button = localizedString(object.getJSONObject("trending_popup_button"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (threshold >= 0 && image != null && layoutId >= 0 && title != null && subtitle != null && button != null) {
            config = new TrendingPopupConfig(enabled, threshold, image, layoutId, title, subtitle, button);
        }

        return config;
    }

    /**
     * Picks the value for the full language tag such as pt-BR, then the bare language such as pt,
     * then en. If none is present, getString throws JSONException, which getConfig catches.
     */
    private static String localizedString(JSONObject json) throws JSONException {
        String tag = Locale.getDefault().toLanguageTag();
        if (!json.has(tag)) {
            tag = Locale.getDefault().getLanguage();
        }
        if (!json.has(tag)) {
            tag = "en";
        }

        return json.getString(tag);
    }
}
