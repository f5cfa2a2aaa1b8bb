/*
 * Starts the home screen under Robolectric with the age check already passed. It then checks the
 * layout catalogue that CollageContainerManager pages and filters. The tests cover opening a free
 * layout, filtering by frame count, paging and the purchase threshold, unlocking after a restored
 * purchase, the upgrade prompt and the push message bar. CollageContainerManager is a shared
 * instance, so filter changes persist between steps; several tests switch back to the All filter
 * before they end.
 */
package com.dordaren.picstitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.StandInStore;

import com.dordaren.picstitch.layoutmanagement.LayoutFilter;
import com.dordaren.picstitch.model.CollageContainerManager;
import com.dordaren.picstitch.model.CollageLayoutContainer;
import com.dordaren.reusable.billing.BillingManager;
import com.dordaren.reusable.billing.BillingManagerTest;
import com.torverel.subscriptionsengine.MM_SubscriptionsEngine;
import com.torverel.subscriptionsengine.MM_SubscriptionsEngineTest;
import com.torverel.agegate.android.MM_AgeGateHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.security.KeyPair;
import java.util.ArrayList;
import java.util.List;

/** The program's start: the home screen and its layout catalogue. */
@RunWith(RobolectricTestRunner.class)
public class ListLayoutActivityTest {
    private ListLayoutActivity home;
    private CollageContainerManager manager;

    @After
    public void tearDown() {
        // Resets StandInStore after each test, so a purchase added in one test does not carry over
        // into the next.
        StandInStore.reset();
    }

    @Before
    public void setUp() {
        MM_AgeGateHelper.INSTANCE.setAgeValid(RuntimeEnvironment.getApplication(), true); // passed on an earlier start
        home = Robolectric.buildActivity(ListLayoutActivity.class).setup().get();
        // Running the queue lets the catalogue finish building before the manager is read.
        ShadowLooper.idleMainLooper();
        manager = CollageContainerManager.getInstance();
    }

    @Test
    public void startsToTheCatalogueAndAFreeLayoutOpensInTheEditor() {
        View root = home.getWindow().getDecorView();
        assertTrue(StartApp.count(root, R.id.picFormerButton) > 0);
        // The full catalogue holds 55 layouts. Later tests reuse this count for the page math.
        assertEquals(55, manager.getContainerList().size());

        CollageLayoutContainer first = manager.getContainers(0).get(0);
        root.findViewById(R.id.picFormerButton).performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(CollageActivity.class.getName(), opened.getComponent().getClassName());
        // The editor receives the tapped layout's root id as its layoutId extra.
        assertEquals(first.getRootId(), opened.getIntExtra("layoutId", -1));
    }

    @Test
    public void eachFilterKeepsOnlyItsFrameCounts() {
        int allPages = manager.getCountOfFormersPages();
        // Each row of ranges is the inclusive frame-count range for the button at the same index.
        // 99 stands as the open upper end of the 9+ filter.
        int[][] ranges = {{5, 6}, {7, 8}, {9, 99}, {1, 4}};
        int[] buttons = {R.id.filter5_6, R.id.filter7_8, R.id.filter9, R.id.filter1_4};
        for (int f = 0; f < buttons.length; f++) {
            home.findViewById(buttons[f]).performClick();
            ShadowLooper.idleMainLooper();
            List<CollageLayoutContainer> page = manager.getContainers(0);
            assertFalse(page.isEmpty());
            for (CollageLayoutContainer layout : page) {
                int frames = layout.getFramesCount();
                // Only the first page is checked for each filter, but every layout on it must fall
                // inside that filter's range.
                assertTrue(frames + " frames under filter " + f, frames >= ranges[f][0] && frames <= ranges[f][1]);
            }
        }
        home.findViewById(R.id.filter_all).performClick();
        assertEquals(LayoutFilter.ALL, manager.getCurrentFilter());
        // Switching back to All must restore the page count recorded before any filter was
        // applied.
        assertEquals(allPages, manager.getCountOfFormersPages());
    }

    @Test
    public void aFilteredCatalogueShowsEveryLayoutOfItsRange() {
        home.findViewById(R.id.filter1_4).performClick();
        ShadowLooper.idleMainLooper();
        List<CollageLayoutContainer> shown = new ArrayList<>();
        for (int page = 0; page < manager.getCountOfFormersPages(); page++) {
            shown.addAll(manager.getContainers(page));
        }
        List<CollageLayoutContainer> inRange = new ArrayList<>();
        for (CollageLayoutContainer layout : manager.getContainerList()) {
            if (layout.getFramesCount() <= 4) inRange.add(layout);
        }
        // 23 layouts have at most four frames. The equality check also requires the filtered pages
        // to keep catalogue order with no gaps or repeats.
        assertEquals(23, inRange.size());
        assertEquals(inRange, shown);
        home.findViewById(R.id.filter_all).performClick();
    }

    @Test
    public void pagesHoldTheGridLessOneAndLayoutsPastTheThresholdAreLocked() {
        int perPage = manager.getMaxCountForPage();
        // Each page holds one less than the grid's cell count. A 4 by 3 grid, for example, gives
        // 11 layouts per page, and the ceiling division (55 + 10) / 11 then gives 5 pages.
        assertEquals(manager.getRowColumn().x * manager.getRowColumn().y - 1, perPage);
        assertEquals((55 + perPage - 1) / perPage, manager.getCountOfFormersPages());
        assertEquals(perPage, manager.getContainers(0).size());

        int threshold = CollageContainerManager.getPurchasebaleIndex(home);
        for (CollageLayoutContainer layout : manager.getContainerList()) {
            // A layout counts as purchased exactly when its root id is below the threshold, so the
            // first locked layout sits at index threshold.
            assertEquals("layout " + layout.getRootId(), layout.getRootId() < threshold, layout.isPurchased());
        }
        // A locked layout leads to the upgrade screen on its layouts page, not the editor.
        home.onLayoutClicked(manager.getContainerList().get(threshold));
        // A locked layout starts no activity and shows the upgrade screen instead.
        assertEquals(null, shadowOf(home).getNextStartedActivity());
        ShadowLooper.idleMainLooper();
        DialogFragment upgrade = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("upgrade_dialog");
        // Pages: frames, borders and backgrounds, watermark, layouts, no ads.
        assertEquals(3, ((ViewPager) upgrade.requireDialog().findViewById(R.id.viewPager)).getCurrentItem());
    }

    /**
     * Counts, through the whole view tree, each layout cell (picFormerContainer) drawn with alpha
     * below 1. A count of 0 means no layout on screen looks locked.
     */
    private static int dimmedLayouts(View view) {
        int n = view.getId() == R.id.picFormerContainer && view.getAlpha() < 1 ? 1 : 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                n += dimmedLayouts(((ViewGroup) view).getChildAt(i));
            }
        }
        return n;
    }

    @Test
    public void aRestoredPurchaseUnlocksTheLayoutsOnScreen() throws Exception {
        KeyPair storeKeys = BillingManagerTest.newKeys();
        BillingManagerTest.startBilling(RuntimeEnvironment.getApplication(), BillingManagerTest.publicKey(storeKeys));
        home = Robolectric.buildActivity(ListLayoutActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ViewPager pager = home.findViewById(R.id.pager);
        // The last catalogue page is shown because it holds layouts past the purchase threshold,
        // which are drawn dimmed.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        ShadowLooper.idleMainLooper();
        assertTrue(dimmedLayouts(home.getWindow().getDecorView()) > 0);

        // A subscription purchase signed with the same keys that billing was started with is added
        // before the restore. The restore then finds it and the dimmed count drops to 0.
        StandInStore.addPurchase(BillingClient.ProductType.SUBS, BillingManagerTest.purchase(storeKeys));
        BillingManager.getInstance(home).restorePurchases();
        ShadowLooper.idleMainLooper();
        assertEquals(0, dimmedLayouts(home.getWindow().getDecorView()));
    }

    @Test
    public void aFreeUserGetsTheUpgradePromptWhenTheEngineAllowsIt() throws Exception {
        BillingManagerTest.resetSingletons();
        home = Robolectric.buildActivity(ListLayoutActivity.class).setup().get();
        MM_SubscriptionsEngineTest.initialize(MM_SubscriptionsEngine.getInstance(home), 0, BillingManagerTest.ANNUAL);
        ShadowLooper.idleMainLooper();
        Fragment prompt = home.getSupportFragmentManager().findFragmentByTag("upgrade_dialog");
        // The upgrade dialog was opened as a prompt, as its FROM_UPGRADE_PROMPT argument shows,
        // rather than by tapping a locked item.
        assertTrue(prompt.requireArguments().getBoolean("FROM_UPGRADE_PROMPT"));
    }

    @Test
    public void aPushShowsInTheMessageBar() {
        // A local "notificationReceived" broadcast carries the text that the message bar must
        // display.
        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent("notificationReceived").putExtra("message", "New layouts!"));
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, home.findViewById(R.id.push_message_layout).getVisibility());
        assertEquals("New layouts!", ((TextView) home.findViewById(R.id.message_textview)).getText().toString());
        home.findViewById(R.id.close_message).performClick();
        // The close button hides the bar with GONE, so it takes up no space.
        assertEquals(View.GONE, home.findViewById(R.id.push_message_layout).getVisibility());
    }
}
