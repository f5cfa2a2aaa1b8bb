/*
 * Checks that a promo deeplink resolves to an intent that opens the newsfeed activity on the promo
 * with the given id, while an ordinary web link resolves to null. The test server is created and
 * wired into the application before any link is resolved, and it is shut down after the test.
 * title() reads the expanded screen's title so the test can wait for it to be filled and then
 * compare it.
 */
package com.torverel.trumpet.deeplinks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.torverel.mm_trumpet.R;
import com.torverel.trumpet.TrumpetTestServer;
import com.torverel.trumpet.ui.expanded.TrumpetExpandedScreen;
import com.torverel.trumpet.ui.newsfeed.TrumpetNewsfeedActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MM_TrumpetDeeplinksHelperTest {
    private TrumpetTestServer server;

    @After
    public void tearDown() {
        server.shutdown();
    }

    @Test
    public void promoLinkDownloadsAndShowsThatPromo() throws Exception {
        server = new TrumpetTestServer();
        server.initTrumpet(RuntimeEnvironment.getApplication());
        assertNull(MM_TrumpetDeeplinksHelper.getTrumpetDeeplinkIntent(RuntimeEnvironment.getApplication(), "https://example.org/"));

        Intent intent = MM_TrumpetDeeplinksHelper.getTrumpetDeeplinkIntent(RuntimeEnvironment.getApplication(), "trumpet://promo?id=sister-app");
        TrumpetNewsfeedActivity activity = Robolectric.buildActivity(TrumpetNewsfeedActivity.class, intent).setup().get();

        // The title is filled only after the activity is set up, so the check waits for a
        // non-empty title before asserting it.
        TrumpetTestServer.waitFor(() -> title(activity) != null && title(activity).length() > 0);
        assertEquals("Try Photo Editor", title(activity).toString());
    }

    /**
     * Returns the title of the first expanded screen that has a view, or null while no such view
     * is attached; the wait above treats null as not yet loaded.
     */
    private static CharSequence title(TrumpetNewsfeedActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof TrumpetExpandedScreen && f.getView() != null) {
                return ((TextView) f.getView().findViewById(R.id.title)).getText();
            }
        }
        return null;
    }
}
