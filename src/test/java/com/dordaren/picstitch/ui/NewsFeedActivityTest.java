/*
 * Serves a newsfeed from TrumpetTestServer by setting the static Constants.NEWSFEED_URL before
 * NewsFeedActivity is built. The test waits for the list adapter and expects two entries. It
 * clicks the first entry's link, expects WebActivity to receive that link, and checks that the
 * second entry's link view is hidden.
 */
package com.dordaren.picstitch.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dordaren.picstitch.R;
import com.dordaren.picstitch.utils.Constants;
import com.torverel.trumpet.TrumpetTestServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewsFeedActivityTest {
    private TrumpetTestServer server;

    @After
    public void tearDown() {
        server.shutdown();
    }

    @Test
    public void showsTheServedFeedAndItsLinkOpensInWebActivity() throws Exception {
        server = new TrumpetTestServer();
        // Assigned before buildActivity, so the activity is created with the test server's feed
        // URL already in place.
        Constants.NEWSFEED_URL = server.server.url("/picstitch/newsfeed.json").toString();
        NewsFeedActivity activity = Robolectric.buildActivity(NewsFeedActivity.class).setup().get();

        ListView list = activity.findViewById(R.id.newsfeed_list);
        TrumpetTestServer.waitFor(() -> list.getAdapter() != null);
        // Exactly two entries are expected from the served feed.
        assertEquals(2, list.getAdapter().getCount());

        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Ten new layouts", ((TextView) first.findViewById(R.id.newsfeed_title)).getText().toString());
        first.findViewById(R.id.newsfeed_url).performClick();

        // Read with no waiting, so the click is expected to start WebActivity synchronously.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), opened.getComponent().getClassName());
        // The link reaches WebActivity unchanged, as the "URL" extra.
        assertEquals("http://localhost:8080/picstitch/news/12.html", opened.getStringExtra("URL"));
        View second = list.getAdapter().getView(1, null, list);
        // The second entry has no link, so its link view is GONE rather than shown empty.
        assertEquals(View.GONE, second.findViewById(R.id.newsfeed_url).getVisibility());
    }
}
