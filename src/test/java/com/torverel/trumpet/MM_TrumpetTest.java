/*
 * Runs MM_Trumpet against a local TrumpetTestServer that serves canned JSON. It checks which
 * promos the client keeps and how the app-specific config is merged over the defaults. It also
 * checks how a failed download is reported. Each test creates its own server and initializes the
 * client against it, and tearDown shuts that server down.
 */
package com.torverel.trumpet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.torverel.trumpet.data.ConfigDataProvider;
import com.torverel.trumpet.model.App;
import com.torverel.trumpet.model.Environment;
import com.torverel.trumpet.model.GlobalConfig;
import com.torverel.trumpet.model.Promo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class MM_TrumpetTest {
    /**
     * Each test builds its own server, since the failing-download test passes a file name to the
     * constructor.
     */
    private TrumpetTestServer server;

    @After
    public void tearDown() {
        server.shutdown();
    }

    @Test
    public void downloadsPromosAndKeepsThoseForThisApp() throws Exception {
        server = new TrumpetTestServer();
        server.initTrumpet(RuntimeEnvironment.getApplication());

        List<String> ids = new ArrayList<>();
        for (Promo promo : MM_Trumpet.getInstance().getPromos()) {
            ids.add(promo.getId());
        }

        // platform, date, app, country and template filters drop the other five
        assertEquals(List.of("collage-tips", "sister-app", "go-premium"), ids);
        // With promos kept, the client reports that the notification badge should show.
        assertTrue(MM_Trumpet.getInstance().shouldShowNotificationBadge());
    }

    @Test
    public void appSpecificConfigOverridesTheDefaults() throws Exception {
        server = new TrumpetTestServer();
        Application app = RuntimeEnvironment.getApplication();
        server.initTrumpet(app);

        // The config is fetched directly for the same app as initTrumpet uses, in the production
        // environment.
        GlobalConfig config = ConfigDataProvider.INSTANCE.fetchConfigs(app,
                new App("Pic Stitch", "com.dordaren.picstitch", false, "US", "en"), Environment.PRODUCTION);

        assertEquals("Tips and deals", config.getCarouselTitle().getText());
        assertEquals(12, config.getRefreshIntervalHours());
        // the app block has no expanded block, so the default block's is used
        assertEquals("Install", config.getExpanded().getCtaButton().getText().getCrossPromoPromotionFreeUser());
    }

    @Test
    public void failedDownloadReportsTheErrorAndNoPromos() throws Exception {
        // The server answers any path ending in inbox_v3.json with status 500, so that download
        // fails.
        server = new TrumpetTestServer("inbox_v3.json");
        server.initTrumpet(RuntimeEnvironment.getApplication());
        AtomicBoolean failed = new AtomicBoolean();
        // EventsAdapter lets the test override only the failure callback.
        MM_Trumpet.getInstance().registerEventsListener(new EventsAdapter() {
            @Override
            public void onPromosFailedToLoad() {
                failed.set(true);
            }
        });

        // The listener is registered before this download starts, so it sees this download's
        // failure.
        MM_Trumpet.getInstance().downloadPromos();
        TrumpetTestServer.waitFor(failed::get);

        // The API error reported through the analytics provider names the file and the 500 status.
        assertTrue(server.apiErrors.stream().anyMatch(e -> e.contains("inbox_v3.json") && e.contains("Response Code: 500")));
        // A failed download leaves the promo list empty, since initTrumpet cleared the cached
        // promos.
        assertTrue(MM_Trumpet.getInstance().getPromos().isEmpty());
    }

    /**
     * Empty bodies for every listener method, so a test overrides only the callbacks it watches.
     */
    static class EventsAdapter implements MM_Trumpet.EventsListener {
        @Override public void onPromosLoaded() {}
        @Override public void onPromosFailedToLoad() {}
        @Override public void onNotificationBadgeDisplayed() {}
        @Override public void onNotificationBadgeDismissed() {}
        @Override public void onCarouselEmptyState() {}
        @Override public void onCarouselDisplayed() {}
        @Override public void onNewsfeedEmptyState() {}
        @Override public void onNewsfeedDisplayed() {}
        @Override public void onNewsfeedDismissed() {}
        @Override public void onExpandedScreenDisplayed() {}
        @Override public void onExpandedScreenDismissed() {}
    }
}
