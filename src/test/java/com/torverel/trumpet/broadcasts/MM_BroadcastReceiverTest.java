/*
 * Drives the broadcast command bridge the way a host app would. A content provider is attached by
 * hand, JSON commands go out as broadcasts in an arguments extra, and replies are read from the
 * broadcasts Robolectric has recorded. initialize() starts a TrumpetTestServer, clears cached
 * promos, creates an activity, attaches the provider and sends the initialize command. It then
 * waits for the promos-updated reply. Each test then sends a deep-link or CTA command and checks
 * which activity was started or which fragment appeared.
 */
package com.torverel.trumpet.broadcasts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.torverel.mm_trumpet.R;
import com.torverel.trumpet.TrumpetTestServer;
import com.torverel.trumpet.data.PromosStorage;
import com.torverel.trumpet.data.UrlsProvider;
import com.torverel.trumpet.ui.newsfeed.TrumpetNewsfeedActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MM_BroadcastReceiverTest {
    /** Where the bridge finds the host's current activity (set by the initialize command). */
    public static Activity currentActivity;

    private TrumpetTestServer server;

    @After
    public void tearDown() {
        server.shutdown();
        // Reset so a later test cannot reach an earlier test's activity through the static field.
        currentActivity = null;
    }

    private static void send(Application app, String json) {
        // Each command is a broadcast with the shared filter action, carrying its JSON in the
        // arguments extra and limited to this app's package.
        app.sendBroadcast(new Intent(MM_BroadcastReceiver.SDK_BROADCAST_FILTER)
                .putExtra("arguments", json).setPackage(app.getPackageName()));
    }

    /** Starts the bridge as the system starts the manifest's provider, and sends it the initialize command. */
    private Application initialize() throws Exception {
        server = new TrumpetTestServer();
        PromosStorage.INSTANCE.setCachedPromos(Collections.emptyList());
        // The server base is set before the provider is attached and the initialize command is
        // sent, so downloads go to the local server.
        UrlsProvider.INSTANCE.setServer(server.url());
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        currentActivity = activity;
        Application app = activity.getApplication();
        ProviderInfo info = new ProviderInfo();
        info.authority = "com.dordaren.picstitch.trumpet.broadcasts";
        // attachInfo runs the provider's onCreate with the given authority, and that is how the
        // bridge is brought up here.
        new MM_ContentProvider().attachInfo(app, info);

        // activityClass and activityField point the bridge at this class's static field; the
        // remaining fields describe a free user in the US with English as the language.
        send(app, new JSONObject().put("action", "mm_commons_trumpet-initialize").put("environment", "production")
                .put("name", "Pic Stitch").put("bundleId", "com.dordaren.picstitch").put("isSubscriber", false)
                .put("country", "US").put("language", "en")
                .put("activityClass", MM_BroadcastReceiverTest.class.getName()).put("activityField", "currentActivity")
                .toString());
        // The promos-updated reply marks the end of the download.
        TrumpetTestServer.waitFor(() -> promosUpdated(app) != null);
        return app;
    }

    private static String ctaClicked(String promoId) {
        // Every CTA command built here carries an empty consentStatus and the home placement.
        return "{\"action\":\"mm_commons_trumpet-cta-clicked\",\"consentStatus\":\"\",\"promoId\":\"" + promoId
                + "\",\"placement\":\"home\"}";
    }

    @Test
    public void initializeCommandDownloadsAndAnswersWithThePromoIds() throws Exception {
        Application app = initialize();
        JSONArray promos = new JSONArray(promosUpdated(app).getString("promos"));
        // Three promos remain after filtering, with collage-tips first.
        assertEquals(3, promos.length());
        assertEquals("collage-tips", promos.getJSONObject(0).getString("id"));

        send(app, "{\"action\":\"mm_commons_trumpet-handle-deeplink\",\"deeplink\":\"trumpet://promo?id=sister-app\"}");
        // The deep link's promo id opens the newsfeed activity, and that activity is started
        // through the application, so the application's shadow is checked.
        TrumpetTestServer.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(TrumpetNewsfeedActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("sister-app", opened.getStringExtra("promoId"));
    }

    @Test
    public void urlCtaOpensThePageFromTheCurrentActivity() throws Exception {
        Application app = initialize();
        send(app, ctaClicked("sister-app"));
        // A URL CTA starts the page from currentActivity rather than the application; the page URL
        // has the local server's base because served bodies are rewritten.
        TrumpetTestServer.waitFor(() -> shadowOf(currentActivity).peekNextStartedActivity() != null);
        assertEquals(server.url() + "/photoeditor.html", shadowOf(currentActivity).getNextStartedActivity().getDataString());
    }

    @Test
    public void expandedCtaShowsThePromoWithoutABanner() throws Exception {
        Application app = initialize();
        send(app, ctaClicked("collage-tips"));
        FragmentManager fragments = ((AppCompatActivity) currentActivity).getSupportFragmentManager();
        // An expanded CTA adds the screen as a fragment on the current activity, found by its tag.
        TrumpetTestServer.waitFor(() -> fragments.findFragmentByTag("TrumpetExpandedScreen") != null);
        View screen = fragments.findFragmentByTag("TrumpetExpandedScreen").getView();
        assertEquals("Five collage tips", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        // The expanded screen is shown with its banner container gone.
        assertEquals(View.GONE, screen.findViewById(R.id.bannerLayoutContainer).getVisibility());
    }

    private static JSONObject promosUpdated(Application app) {
        // Scans every broadcast sent so far, including this test's own commands, and returns the
        // first one whose action is promos-updated, or null if there is none.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            try {
                JSONObject json = new JSONObject(intent.getStringExtra("arguments"));
                if (json.getString("action").equals("mm_commons_trumpet_promos-updated")) {
                    return json;
                }
            } catch (Exception ignored) {
            }
        }
        return null;
    }
}
