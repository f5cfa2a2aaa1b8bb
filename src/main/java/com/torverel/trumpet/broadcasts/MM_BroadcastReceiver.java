/*
 * Bridges the host app and the MM_Trumpet singleton through in-app broadcasts whose payload is a
 * JSON string in the "arguments" extra. onReceive reads commands named from actionType and acts on
 * the singleton; the initialize command also registers this receiver as its events listener.
 * Listener callbacks and the analytics provider answer with broadcasts on the same intent action,
 * limited to the app's own package. The current activity is read by reflection from a static
 * field. initialize can change which class and field are read, so later commands depend on it
 * having run.
 */
package com.torverel.trumpet.broadcasts;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.torverel.trumpet.MM_Trumpet;
import com.torverel.trumpet.ads.AdsProvider;
import com.torverel.trumpet.analytics.AnalyticsProvider;
import com.torverel.trumpet.deeplinks.MM_TrumpetDeeplinksHelper;
import com.torverel.trumpet.model.App;
import com.torverel.trumpet.model.Environment;
import com.torverel.trumpet.model.Promo;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MM_BroadcastReceiver extends BroadcastReceiver implements MM_Trumpet.EventsListener {

    /**
     * Serves both as the intent action for outgoing messages and as the filter this receiver is
     * registered with, so its own messages reach it too. None of their JSON actions matches a
     * command, so onReceive does nothing with them.
     */
    static final String SDK_BROADCAST_FILTER = "com.torverel.ivorysdk.SEND";

    /**
     * Prefix for commands and events. Commands add a hyphen suffix, for example
     * "mm_commons_trumpet-initialize". Events add an underscore suffix, for example
     * "mm_commons_trumpet_view-closed".
     */
    private String actionType = "mm_commons_trumpet";

    /**
     * Class and static field read by getMainActivity. An initialize command can replace them
     * through "activityClass" and "activityField".
     */
    public String _activityClass = "com.unity3d.player.UnityPlayer";
    public String _activityField = "currentActivity";

    /**
     * The field is read with a null instance, so it must be static. Any failure, such as a missing
     * class or field, denied access, or a value that is not an Activity, is printed and yields
     * null. Each caller then skips the work that needs an activity.
     */
    @Nullable
    public final Activity getMainActivity() {

        try {

            Class<?> clazz = Class.forName(_activityClass);
            Field fieldlist = clazz.getDeclaredField(_activityField);
            fieldlist.setAccessible(true);

            return (Activity) fieldlist.get(null);

        } catch (Exception exception) {

            exception.printStackTrace();

        }

        return null;

    }

    @Override
    public void onPromosLoaded() {

        // The promo list is read and the broadcast sent on a new thread named "promos.broadcast",
        // not on the calling thread.
        Thread thread = new Thread() {

            @Override
            public void run() {

                Context context = getMainActivity();
                if (context == null) {
                    return;
                }

                JSONObject json = new JSONObject();

                try {

                    Intent broadcastIntent = new Intent(SDK_BROADCAST_FILTER);

                    json.put("action", actionType + "_promos-updated");

                    List<Promo> promos = MM_Trumpet.getInstance().getPromos();

                    JSONArray jsonArray = new JSONArray();
                    JSONObject jsonObject;

                    // Only each promo's id is sent. An empty promo list gives an empty array.
                    for (Promo promo : promos) {

                        jsonObject = new JSONObject();
                        jsonObject.put("id", promo.getId());

                        jsonArray.put(jsonObject);
                    }

                    // The array is stored as a string, so the host receives JSON nested inside
                    // JSON, for example "promos":"[{\"id\":...}]".
                    json.put("promos", jsonArray.toString());

                    broadcastIntent.putExtra("arguments", json.toString());
                    // Restricts delivery to receivers in the app's own package.
                    broadcastIntent.setPackage(context.getPackageName());

                    context.sendBroadcast(broadcastIntent);

                } catch (JSONException exception) {

                    exception.printStackTrace();

                }
            }
        };

        thread.setName("promos.broadcast");
        thread.start();
    }

    /**
     * This callback and the other empty ones send nothing. Only promos loaded, newsfeed dismissed
     * and expanded screen dismissed produce broadcasts.
     */
    @Override
    public void onPromosFailedToLoad() {

    }

    @Override
    public void onNewsfeedDisplayed() {

    }

    @Override
    public void onNewsfeedEmptyState() {

    }

    @Override
    public void onNewsfeedDismissed() {

        Context context = getMainActivity();
        if (context == null) {
            return;
        }

        JSONObject json = new JSONObject();

        try {

            Intent broadcastIntent = new Intent(SDK_BROADCAST_FILTER);

            // Both dismiss callbacks use the "_view-closed" action and differ only in "name":
            // "newsfeed" here, "expanded" in the callback below.
            json.put("action", actionType + "_view-closed");
            json.put("name", "newsfeed");

            broadcastIntent.putExtra("arguments", json.toString());
            broadcastIntent.setPackage(context.getPackageName());

            context.sendBroadcast(broadcastIntent);

        } catch (JSONException exception) {

            exception.printStackTrace();

        }
    }

    @Override
    public void onCarouselDisplayed() {

    }

    @Override
    public void onCarouselEmptyState() {

    }

    @Override
    public void onNotificationBadgeDisplayed() {

    }

    @Override
    public void onNotificationBadgeDismissed() {

    }

    @Override
    public void onExpandedScreenDisplayed() {

    }

    @Override
    public void onExpandedScreenDismissed() {

        Context context = getMainActivity();
        if (context == null) {
            return;
        }

        JSONObject json = new JSONObject();

        try {

            Intent broadcastIntent = new Intent(SDK_BROADCAST_FILTER);

            json.put("action", actionType + "_view-closed");
            json.put("name", "expanded");

            broadcastIntent.putExtra("arguments", json.toString());
            broadcastIntent.setPackage(context.getPackageName());

            context.sendBroadcast(broadcastIntent);

        } catch (JSONException exception) {

            exception.printStackTrace();

        }
    }

    /**
     * Each command is a separate test against the same "action" value. The suffixes differ, so a
     * message matches at most one. Any exception, such as a missing required key or a failed cast,
     * is printed and ends handling of that message.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        try {

            String action = intent.getAction();
            String message = intent.getStringExtra("arguments");

            // Intents that lack an action or an "arguments" extra are ignored.
            if (action == null || message == null) {
                return;
            }

            JSONObject json = new JSONObject(message);

            if (json.getString("action").equals(actionType + "-initialize")) {

                // getString and getBoolean throw on absent keys, so environment, name, bundleId
                // and isSubscriber are required. The "name" value becomes App's first argument and
                // "bundleId" its second.
                String environmentValue = json.getString("environment");
                String appId = json.getString("name");
                String appName = json.getString("bundleId");
                boolean appIsSubscriber = json.getBoolean("isSubscriber");

                if (json.has("activityClass")) {
                    _activityClass = json.getString("activityClass");
                }

                if (json.has("activityField")) {
                    _activityField = json.getString("activityField");
                }

                // When "country" or "language" is absent, the value comes from the device
                // configuration's locale.
                Locale devLocale = context.getResources().getConfiguration().locale;

                String appCountry = (json.has("country"))
                        ? json.getString("country")
                        : devLocale.getCountry();

                String appLanguage = (json.has("language"))
                        ? json.getString("language")
                        : devLocale.getLanguage();

                Environment environment = Environment.Companion.getByValue(environmentValue);

                App app = new App(appId, appName, appIsSubscriber, appCountry, appLanguage);

                AnalyticsProvider analyticsProvider = new MM_BroadcastAnalyticsProvider(context);
                AdsProvider adsProvider = new MM_BroadcastAdsProvider();

                // Calls run in this order: instantiate, register this receiver as listener,
                // initialize with the providers, and only then request the promo download.
                MM_Trumpet.instantiate(context);
                MM_Trumpet.getInstance().registerEventsListener(this);
                MM_Trumpet.getInstance().initialize(
                    (Application) context.getApplicationContext(),
                    app,
                    analyticsProvider,
                    adsProvider,
                    environment
                );
                MM_Trumpet.getInstance().downloadPromos();

            }

            if (json.getString("action").equals(actionType + "-show-news-feed")) {

                Activity activity = getMainActivity();

                if (activity != null) {

                    // Assumes the reflected activity is a FragmentActivity. Any other type throws
                    // here and is caught below.
                    MM_Trumpet.getInstance().showNewsFeed((FragmentActivity) activity, json.getString("placementId"));

                }

            }

            if (json.getString("action").equals(actionType + "-cta-clicked")) {

                // The consent status from the command is stored on the ads provider even when no
                // activity is found, so later consent JS requests return it.
                Activity activity = getMainActivity();

                ((MM_BroadcastAdsProvider) MM_Trumpet.getInstance().adsProvider).consentStatus = json.getString("consentStatus");
                MM_Trumpet.getInstance().adsProvider.provideConsentJsForWebView();

                if (activity != null) {

                    MM_Trumpet.getInstance().handleCTAButtonAction((FragmentActivity) activity, json.getString("promoId"), json.getString("placement"));

                }

            }

            if (json.getString("action").equals(actionType + "-handle-deeplink")) {

                Activity activity = getMainActivity();

                String deeplink = json.getString("deeplink");

                if (activity != null) {

                    // The deeplink becomes an intent that goes to the notification deeplink
                    // handler with the receiver's context. The activity is only checked for null,
                    // not passed on.
                    Intent deeplinkIntent = MM_TrumpetDeeplinksHelper.getTrumpetDeeplinkIntent(context, deeplink);
                    MM_TrumpetDeeplinksHelper.handleTrumpetNotificationDeeplink(context, deeplinkIntent);

                }

            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * Ads are always enabled but not shown in the expanded screen, since no banner view is
     * supplied; consent is granted at once. The consent JS is the status from the last
     * cta-clicked command, empty before any.
     */
    public static class MM_BroadcastAdsProvider implements AdsProvider {

        public String consentStatus = "";

        @Override
        public boolean isAdsEnabled() {
            return true;
        }

        @Override
        public boolean getShowAdsInExpandedScreen() {
            return false;
        }

        @Override
        public void ensureAdsConsent(@NonNull Function0<Unit> listener) {
            listener.invoke();
        }

        @NonNull
        @Override
        public View provideBannerAd(@NonNull Context context, @NonNull ViewGroup container) {
            return null;
        }

        @Override
        public void refreshAd(@NonNull View adView) {}

        @Override
        public void cleanUp() {}

        @NonNull
        @Override
        public String provideConsentJsForWebView() {
            return consentStatus;
        }

    }

    /**
     * Reports analytics to the host as broadcasts, using the context passed in on initialize.
     */
    public static class MM_BroadcastAnalyticsProvider implements AnalyticsProvider {

        public Context _context;

        public MM_BroadcastAnalyticsProvider(Context context) {
            _context = context;
        }

        @Override
        public void trackTrumpetEvent(
            @NonNull String eventName,
            @NonNull Bundle parameterList
        ) {

            Intent broadcastIntent = new Intent(SDK_BROADCAST_FILTER);

            JSONObject json = new JSONObject();

            try {

                // Analytics events use "analytics_log-event" without the actionType prefix.
                json.put("action", "analytics_log-event");
                json.put("name",  eventName);

                JSONObject parametersJson = new JSONObject();

                for (String key : parameterList.keySet()) {

                    // JSONObject.wrap converts each Bundle value to a JSON form, such as a number
                    // or JSONArray. Values it cannot convert come back null, and put with null
                    // leaves that key out.
                    parametersJson.put(key, JSONObject.wrap(parameterList.get(key)));

                }

                json.put("parameters", parametersJson);

                broadcastIntent.putExtra("arguments", json.toString());
                broadcastIntent.setPackage(_context.getPackageName());

                _context.sendBroadcast(broadcastIntent);

            } catch (JSONException exception) {

                exception.printStackTrace();

            }
        }

        @Override
        public void trackTrumpetApiError(@NonNull String message) {

            Intent broadcastIntent = new Intent(SDK_BROADCAST_FILTER);

            JSONObject json = new JSONObject();

            try {

                json.put("action", "analytics_log-event");
                // API errors are sent as the event "trumpet_api_error", with the text in "message"
                // and no "parameters" object.
                json.put("name", "trumpet_api_error");
                json.put("message", message);

                broadcastIntent.putExtra("arguments", json.toString());
                broadcastIntent.setPackage(_context.getPackageName());

                _context.sendBroadcast(broadcastIntent);

            } catch (JSONException exception) {

                exception.printStackTrace();

            }
        }

    }

}
