/*
 * Forwards analytics events to Google Analytics and Flurry through static methods that share two
 * pieces of state: one lazily built GA Tracker and a count of open Flurry sessions. getGATracker
 * must run before logGAEvent sends anything. Flurry events go out only while flurryStartSession
 * calls outnumber flurryEndSession calls; otherwise each sender writes an error to the log and
 * drops the event. The category/action/label methods send to both services. The named-event
 * methods map a single name and optional parameters onto each service's format.
 */
package com.dordaren.picstitch.analytics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsLogger
{
    public static final String LOG_TAG = "Analytics";
    public static final String LOG_GA_TRACKERNOTINITIALIZED = "GA Tracker not initialized";
    public static final String LOG_FLURRY_TRACKERNOTINITIALIZED = "No Flurry sessions initialized";

    /**
     * Set once by getGATracker and then reused. While it is null, GA events are dropped with a log
     * message.
     */
    private static Tracker _gaTracker = null;
    /**
     * Counts start calls minus end calls. Flurry events are sent only while this is above zero, so
     * two starts and one end still leave logging on.
     */
    private static Integer _flurrySessions = 0;

    public static void flurryStartSession(Context context, String flurryId)
    {
        FlurryAgent.onStartSession(context, flurryId);

        _flurrySessions++;

        // Try to get the versionName
        try
        {
            // Flag 0 requests basic package info. Any failure here, such as the package lookup
            // throwing, is swallowed and Flurry gets no version name.
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            FlurryAgent.setVersionName(pinfo.versionName);
        }
        catch (Exception e)
        {
            // Do nothing
        }
    }

    public static void flurryEndSession(Context context)
    {
        // The count drops before the Flurry session ends, so events logged after this call are
        // dropped when no other session is open.
        _flurrySessions--;

        FlurryAgent.onEndSession(context);
    }

    /**
     * Synchronized so that concurrent first calls build only one tracker. After that, context,
     * propertyId and isDebug are ignored and the first tracker is returned.
     */
    public static synchronized Tracker getGATracker(Context context, String propertyId, Boolean isDebug)
    {
        if (_gaTracker == null)
        {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
            Tracker t = analytics.newTracker(propertyId);
            t.enableAdvertisingIdCollection(true);

            // When dry run is set, hits will not be dispatched, but will still be logged as
            // though they were dispatched.
            if(isDebug) {
              // Dry run and verbose logging are set on the shared GoogleAnalytics instance, so
              // they apply to every tracker it serves, not only this one.
              analytics.setDryRun(true);
              analytics.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
            }

            _gaTracker = t;
        }

        return _gaTracker;
    }

    public static void logEvent(String category, String action) {
        // A missing label is sent as "". Flurry treats that as no label, and GA receives an empty
        // label.
        logEvent(category, action, "");
    }

    public static void logEvent(String category, String action, String label) {
        logGAEvent(category, action, label);
        logFlurryEvent(category, action, label);
    }

    /**
     * A named event with no category: GA gets the name as both category and action, Flurry the
     * name alone.
     */
    public static void logEvent(String eventName) {
        // With null params, the GA label is empty and Flurry gets the bare name.
        logEventWithParams(eventName, null);
    }

    /** A named event whose Bundle values are sent as text parameters. */
    public static void logEvent(String eventName, Bundle params) {
        // Copies every Bundle value as text through String.valueOf, so a null value becomes "null"
        // and the number 3 becomes "3". A null Bundle stays null.
        Map<String, String> paramsMap = null;
        if (params != null) {
            paramsMap = new HashMap<>();
            for (String key : params.keySet()) {
                paramsMap.put(key, String.valueOf(params.get(key)));
            }
        }
        logEventWithParams(eventName, paramsMap);
    }

    /**
     * A named event with parameters: Flurry gets them as event parameters, GA as the label
     * (e.g. "{product=premium}"), which is empty when there are none.
     */
    public static void logEventWithParams(String eventName, Map<String, String> params) {
        boolean hasParams = params != null && !params.isEmpty();
        // The GA hit is sent before the Flurry session check, so GA still receives the event when
        // no Flurry session is open.
        logGAEvent(eventName, eventName, hasParams ? params.toString() : "");

        if (_flurrySessions <= 0)
        {
            Log.e(LOG_TAG, LOG_FLURRY_TRACKERNOTINITIALIZED);
            return;
        }
        if (hasParams) {
            FlurryAgent.logEvent(eventName, params);
        } else {
            FlurryAgent.logEvent(eventName);
        }
    }

    public static void logFlurryEvent(String category, String action, String label) {
        if (_flurrySessions <= 0)
        {
            Log.e(LOG_TAG, LOG_FLURRY_TRACKERNOTINITIALIZED);
            return;
        }

        // Flurry gets one name joined by spaces. ("Collage", "Created", "PNG") gives "Collage
        // Created PNG", and an empty or null label gives "Collage Created".
        String logString = category + " " + action;
        if (label != null && !label.isEmpty()) {
            logString += " " + label;
        }
        FlurryAgent.logEvent(logString);
    }

    public static void logGAEvent(String category, String action) {
        logGAEvent(category, action, "");
    }

    public static void logGAEvent(String category, String action, String label)
    {
        if(_gaTracker == null)
        {
            Log.e(LOG_TAG, LOG_GA_TRACKERNOTINITIALIZED);
            return;
        }

        // The label is set even when it is empty, so GA hits from the two-argument overloads carry
        // an empty label.
        _gaTracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());
    }
}
