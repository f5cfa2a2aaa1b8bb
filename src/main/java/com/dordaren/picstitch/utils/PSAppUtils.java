package com.dordaren.picstitch.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dordaren.picstitch.analytics.AnalyticsLogger;
import com.dordaren.picstitch.model.CollageLayoutContainer;
import com.torverel.subscriptionsengine.MM_SubscriptionsEngine;
import com.torverel.subscriptionsengine.UpgradePlan;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The collage engine's rules (free layouts, cell sizes, view ids), the projects' auto-remove
 * period and the paywall marks, on top of the app's helpers.
 */
public class PSAppUtils extends AppUtils {

    /**
     * Default-preference key of the locked layouts given free to this user: layout indexes,
     * comma-separated (e.g. "80,95"). Unset means none.
     */
    public static final String PREF_FREE_LAYOUTS = "freeLayoutIndexes";
    public static final String PREF_AUTO_REMOVE_PERIOD = "autoRemoveProjectPeriod";
    public static final String PREF_HAS_DISMISSED_PAYWALL = "hasDismissedPaywall";

    /** Slider positions 0..6 of the projects screen: days a project is kept; the last is "never". */
    private static final int[] AUTO_REMOVE_DAYS = {1, 3, 7, 30, 90, 180};
    public static final int AUTO_REMOVE_NEVER = 6;

    /** Added to a cell's container id to give the id of the photo view inside that cell. */
    private static final int IMAGE_VIEW_ID_OFFSET = 1000000;

    // ---- layouts ----

    /** The indexes of the locked layouts this user may use for free. */
    public static List<Integer> getIndexesOfFreeLayouts(Activity activity) {
        List<Integer> indexes = new ArrayList<>();
        String stored = PreferenceManager.getDefaultSharedPreferences(activity).getString(PREF_FREE_LAYOUTS, "");
        for (String part : stored.split(",")) {
            part = part.trim();
            if (part.isEmpty()) continue;
            try {
                indexes.add(Integer.parseInt(part));
            } catch (NumberFormatException e) {
                // skipped
            }
        }
        return indexes;
    }

    /** The id of the photo view in the cell whose container (and layout view) has id containerId. */
    public static int viewIdFromLastClickedId(int containerId) {
        return containerId + IMAGE_VIEW_ID_OFFSET;
    }

    /** The share of the whole collage's width taken by the container's parent (product of the ancestors' weights). */
    public static float getAbsoluteParentWidthWeight(CollageLayoutContainer container) {
        float weight = 1f;
        for (CollageLayoutContainer parent = container.getParent(); parent != null; parent = parent.getParent()) {
            weight *= parent.getWidthWeight();
        }
        return weight;
    }

    public static float getAbsoluteParentHeightWeight(CollageLayoutContainer container) {
        float weight = 1f;
        for (CollageLayoutContainer parent = container.getParent(); parent != null; parent = parent.getParent()) {
            weight *= parent.getHeightWeight();
        }
        return weight;
    }

    /**
     * The share of the collage's width of the narrowest cell inside the container, when the
     * container itself takes absWidth of it.
     */
    public static float calculateMinWidthAbsValue(CollageLayoutContainer container, float absWidth) {
        if (!container.hasChildren()) return absWidth;
        float min = absWidth;
        boolean first = true;
        for (CollageLayoutContainer child : container.getChildren()) {
            float value = calculateMinWidthAbsValue(child, absWidth * child.getWidthWeight());
            if (first || value < min) min = value;
            first = false;
        }
        return min;
    }

    public static float calculateMinHeightAbsValue(CollageLayoutContainer container, float absHeight) {
        if (!container.hasChildren()) return absHeight;
        float min = absHeight;
        boolean first = true;
        for (CollageLayoutContainer child : container.getChildren()) {
            float value = calculateMinHeightAbsValue(child, absHeight * child.getHeightWeight());
            if (first || value < min) min = value;
            first = false;
        }
        return min;
    }

    // ---- projects ----

    /** The projects screen's slider position, 0 (1 day) to 6 (never, the default). */
    public static int autoRemoveProjectPeriod(Context context) {
        return prefs(context).getInt(PREF_AUTO_REMOVE_PERIOD, AUTO_REMOVE_NEVER);
    }

    public static void setAutoRemoveProjectPeriod(Context context, int position) {
        prefs(context).edit().putInt(PREF_AUTO_REMOVE_PERIOD, position).apply();
    }

    /**
     * Deletes the saved projects (and their previews) last saved longer ago than the chosen
     * period. Nothing is deleted when the period is "never".
     */
    public static void autoRemoveOldProjects(Context context) {
        int position = autoRemoveProjectPeriod(context);
        if (position < 0 || position >= AUTO_REMOVE_DAYS.length) return;
        long cutoff = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(AUTO_REMOVE_DAYS[position]);
        File[] projects = context.getFilesDir().listFiles((dir, name) -> name.startsWith(Constants.PROJECT_PREFIX) && name.endsWith(".json"));
        if (projects == null) return;
        for (File project : projects) {
            if (project.lastModified() < cutoff) {
                new File(project.getPath().replace(".json", ".png")).delete();
                project.delete();
            }
        }
    }

    // ---- paywall ----

    /**
     * Logs the subscription engine's events for a plan shown on the upgrade screen (opened from
     * an upgrade prompt or not).
     */
    public static void trackSubscriptionEngineAnalytics(UpgradePlan plan, boolean isUpgradePrompt) {
        for (MM_SubscriptionsEngine.Analytics.AnalyticsEvent event
                : MM_SubscriptionsEngine.Analytics.createDisplayedUpgradeEvents(plan, isUpgradePrompt)) {
            AnalyticsLogger.logEventWithParams(event.getName(), event.getParams());
        }
    }

    /** Marks whether the user closed the paywall without buying (cleared when it opens again). */
    public static void setHasDismissedPaywall(Context context, boolean dismissed) {
        prefs(context).edit().putBoolean(PREF_HAS_DISMISSED_PAYWALL, dismissed).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
