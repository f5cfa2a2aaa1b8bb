/*
 * Checks the promotion helper against a local TrumpetTestServer. Each test points UrlsProvider at
 * the server and initializes TrumpetHelper with the application. It then either clicks the home
 * screen button and waits for the newsfeed fragment to list the served promos, or sets the
 * purchase flag and checks that the promo list drops "go-premium". The server field is assigned
 * inside each test and shut down in tearDown, so tearDown relies on every test creating the server
 * first.
 */
package com.dordaren.picstitch.trumpet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dordaren.picstitch.databinding.ActivityMainBinding;
import com.dordaren.reusable.utils.AppUtils;
import com.torverel.trumpet.MM_Trumpet;
import com.torverel.trumpet.TrumpetTestServer;
import com.torverel.trumpet.data.UrlsProvider;
import com.torverel.trumpet.model.Promo;
import com.torverel.trumpet.ui.newsfeed.TrumpetNewsfeedScreen;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrumpetHelperTest {
    private TrumpetTestServer server;

    @After
    public void tearDown() {
        server.shutdown();
    }

    @Test
    public void homeIconOpensTheNewsFeedWithTheServedPromos() throws Exception {
        server = new TrumpetTestServer();
        // In both tests this is set before TrumpetHelper.initialize, so the helper starts with the
        // local server's URL already in place.
        UrlsProvider.INSTANCE.setServer(server.url());
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        TrumpetHelper.initialize(activity.getApplication());

        ActivityMainBinding home = ActivityMainBinding.inflate(activity.getLayoutInflater());
        activity.setContentView(home.getRoot());
        home.openTrumpetButton.init(TrumpetHelper.PLACEMENT_HOME_SCREEN);
        home.openTrumpetButton.performClick();

        // The fragment and its binding appear some time after the click, so both are polled; the
        // null check keeps feed(activity) from being dereferenced before the fragment is attached.
        TrumpetTestServer.waitFor(() -> feed(activity) != null && feed(activity).getBinding() != null);
        RecyclerView list = feed(activity).getBinding().listView.findViewById(com.torverel.mm_trumpet.R.id.recyclerView);
        // This ties the test to the server serving exactly three promos; the list is read only
        // after the wait above has found the binding.
        TrumpetTestServer.waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("Discover tips and deals", feed(activity).getBinding().toolbarTitle.getText().toString());
    }

    @Test
    public void premiumUsersNoLongerGetTheUpgradePromotion() throws Exception {
        server = new TrumpetTestServer();
        UrlsProvider.INSTANCE.setServer(server.url());
        Application app = Robolectric.buildActivity(AppCompatActivity.class).setup().get().getApplication();
        TrumpetHelper.initialize(app);
        // This precondition matters: without the promo present before the purchase, the final
        // assertFalse would pass without showing any removal.
        assertTrue(ids().contains("go-premium"));

        AppUtils.setLayoutPurchase(app, true);
        // The helper is told of the change after the flag is written, and the check follows with
        // no wait, so the promo list is expected to be updated by the time this call returns.
        TrumpetHelper.premiumStatusChanged(app);

        assertFalse(ids().contains("go-premium"));
    }

    /**
     * Collects the ids of the singleton's current promos in their listed order; it returns an
     * empty list when there are none.
     */
    private static List<String> ids() {
        List<String> ids = new ArrayList<>();
        for (Promo promo : MM_Trumpet.getInstance().getPromos()) {
            ids.add(promo.getId());
        }
        return ids;
    }

    /**
     * Returns the first TrumpetNewsfeedScreen among the activity's support fragments, or null
     * while none is attached, which the waitFor conditions rely on.
     */
    private static TrumpetNewsfeedScreen feed(AppCompatActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof TrumpetNewsfeedScreen) {
                return (TrumpetNewsfeedScreen) f;
            }
        }
        return null;
    }
}
