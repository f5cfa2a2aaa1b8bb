/*
 * Tests the upgrade tray that opens when a locked collage layout is tapped, against an in-memory
 * store and generated signing keys. setUp stocks the store, starts billing with the public key and
 * opens the layout list. Each test then opens the tray through openTray and reads the plan texts
 * from it. The tests cover the standard annual and weekly plans, and a discounted annual product
 * that takes first place once the subscriptions engine is set up for it. They also cover restoring
 * a purchase added to the store after the tray opened, and tearDown resets the store so nothing
 * carries into the next test.
 */
package com.dordaren.picstitch.iab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dordaren.picstitch.ListLayoutActivity;
import com.dordaren.picstitch.model.CollageContainerManager;
import com.dordaren.picstitch.model.CollageLayoutContainer;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.StandInStore;
import com.dordaren.picstitch.utils.AppUtils;
import com.dordaren.reusable.billing.BillingManagerTest;
import com.torverel.subscriptionsengine.MM_SubscriptionsEngine;
import com.torverel.subscriptionsengine.MM_SubscriptionsEngineTest;
import com.torverel.agegate.android.MM_AgeGateHelper;
import com.torverel.billing.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyPair;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UpgradeDialogFragmentTest {
    private ListLayoutActivity activity;
    private KeyPair storeKeys;

    @Before
    public void setUp() throws Exception {
        BillingManagerTest.stockStore();
        // The same key pair later builds the purchase in the restore test, matching the public key
        // handed to billing here.
        storeKeys = BillingManagerTest.newKeys();
        BillingManagerTest.startBilling(RuntimeEnvironment.getApplication(), BillingManagerTest.publicKey(storeKeys));
        MM_AgeGateHelper.INSTANCE.setAgeValid(RuntimeEnvironment.getApplication(), true); // passed on an earlier start
        activity = Robolectric.buildActivity(ListLayoutActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        StandInStore.reset();
    }

    /**
     * Looks the text view up inside the given option view, since both options use the same text
     * IDs.
     */
    private static String text(View parent, int optionId, int textId) {
        return ((TextView) parent.findViewById(optionId).findViewById(textId)).getText().toString();
    }

    /**
     * Takes the first layout not yet bought. If every layout is bought, the AssertionError fails
     * the test with a clear message.
     */
    private CollageLayoutContainer lockedLayout() {
        for (CollageLayoutContainer container : CollageContainerManager.getInstance().getContainerList()) {
            if (!container.isPurchased()) {
                return container;
            }
        }
        throw new AssertionError("no locked layout");
    }

    private View openTray() {
        activity.onLayoutClicked(lockedLayout());
        // Idles the main looper so the dialog fragment's commit runs before it is looked up by
        // tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment upgrade = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("upgrade_dialog");
        assertNotNull(upgrade);
        return upgrade.requireDialog().findViewById(com.dordaren.picstitch.R.id.subscriptionTrayView);
    }

    @Test
    public void aLockedLayoutOpensBothPlansWithStorePricesAndBuyingEndsUnpaid() {
        View tray = openTray();
        // The annual plan, broken down per week as the config asks, against the weekly plan.
        assertEquals("Annual", text(tray, R.id.option_view_first, R.id.text_title));
        // The asserted figures fit each other: $29.99 over 52 weeks is about $0.577, shown as
        // $0.58. That is about 81% less than the $2.99 weekly price.
        assertEquals("$0.58 / week", text(tray, R.id.option_view_first, R.id.text_price));
        assertEquals("$29.99 / year", text(tray, R.id.option_view_first, R.id.text_original_price));
        assertEquals("Save 81%", text(tray, R.id.option_view_first, R.id.text_badge));
        assertEquals("Weekly", text(tray, R.id.option_view_second, R.id.text_title));
        assertEquals("$2.99 / week", text(tray, R.id.option_view_second, R.id.text_price));
        // With no discounted product in the store, the email popup stays away.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("EmailCollectionDialogFragment"));

        tray.findViewById(R.id.button_cta).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing completes the purchase here, so the flag stays off and the tray stays open.
        assertFalse(AppUtils.getLayoutPurchase(activity));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("upgrade_dialog"));
    }

    @Test
    public void theSubscriptionsEnginesDiscountTakesTheFirstPlaceUnderThePreDiscountEmailPopup() throws Exception {
        // Prices are in micro-units, so 29,990,000 is $29.99. Periods are ISO 8601 durations: P1Y
        // is one year and P1W is one week.
        StandInStore.setProducts(Arrays.asList(
                BillingManagerTest.product(BillingManagerTest.ANNUAL, 29990000, "$29.99", "P1Y"),
                BillingManagerTest.product("pic_stitch_pro_annual_off", 19990000, "$19.99", "P1Y"),
                BillingManagerTest.product(BillingManagerTest.WEEKLY, 2990000, "$2.99", "P1W")));
        MM_SubscriptionsEngine engine = MM_SubscriptionsEngine.getInstance(activity);
        MM_SubscriptionsEngineTest.sawStandard(engine, BillingManagerTest.ANNUAL);
        MM_SubscriptionsEngineTest.initialize(engine, 0, BillingManagerTest.ANNUAL, "pic_stitch_pro_annual_off");

        View tray = openTray();
        // The first option's full price is now the discounted product's $19.99, not the standard
        // $29.99.
        assertEquals("$19.99 / year", text(tray, R.id.option_view_first, R.id.text_original_price));
        assertEquals("$2.99 / week", text(tray, R.id.option_view_second, R.id.text_price));
        // The email popup that offers to reveal the discount comes over it.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("EmailCollectionDialogFragment"));
    }

    @Test
    public void restoreReadsTheStoresPurchasesAgain() throws Exception {
        View tray = openTray();
        // Bought before, on another device.
        StandInStore.addPurchase(BillingClient.ProductType.SUBS, BillingManagerTest.purchase(storeKeys));
        // Restore is clicked only after the purchase is in the store, so the flag can come only
        // from reading the store again.
        tray.findViewById(R.id.text_restore).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppUtils.getLayoutPurchase(activity));
    }
}
