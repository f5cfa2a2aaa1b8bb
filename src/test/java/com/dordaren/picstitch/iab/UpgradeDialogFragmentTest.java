package com.dordaren.picstitch.iab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dordaren.picstitch.ListLayoutActivity;
import com.dordaren.picstitch.model.CollageContainerManager;
import com.dordaren.picstitch.model.CollageLayoutContainer;

import com.android.billingclient.api.StandInStore;
import com.dordaren.picstitch.utils.AppUtils;
import com.dordaren.reusable.billing.BillingManagerTest;
import com.torverel.billing.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpgradeDialogFragmentTest {
    private ListLayoutActivity activity;

    @Before
    public void setUp() throws Exception {
        BillingManagerTest.stockStore();
        BillingManagerTest.startBilling(RuntimeEnvironment.getApplication(),
                BillingManagerTest.publicKey(BillingManagerTest.newKeys()));
        activity = Robolectric.buildActivity(ListLayoutActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        StandInStore.reset();
    }

    private static String text(View parent, int optionId, int textId) {
        return ((TextView) parent.findViewById(optionId).findViewById(textId)).getText().toString();
    }

    @Test
    public void aLockedLayoutOpensBothPlansWithStorePricesAndBuyingEndsUnpaid() {
        CollageLayoutContainer locked = null;
        for (CollageLayoutContainer container : CollageContainerManager.getInstance().getContainerList()) {
            if (!container.isPurchased()) {
                locked = container;
                break;
            }
        }
        assertNotNull(locked);
        activity.onLayoutClicked(locked);
        shadowOf(Looper.getMainLooper()).idle();

        DialogFragment upgrade = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("upgrade_dialog");
        assertNotNull(upgrade);
        Dialog dialog = upgrade.requireDialog();
        View tray = dialog.findViewById(com.dordaren.picstitch.R.id.subscriptionTrayView);
        // The annual plan, broken down per week as the config asks, against the weekly plan.
        assertEquals("Annual", text(tray, R.id.option_view_first, R.id.text_title));
        assertEquals("$0.58 / week", text(tray, R.id.option_view_first, R.id.text_price));
        assertEquals("$29.99 / year", text(tray, R.id.option_view_first, R.id.text_original_price));
        assertEquals("Save 81%", text(tray, R.id.option_view_first, R.id.text_badge));
        assertEquals("Weekly", text(tray, R.id.option_view_second, R.id.text_title));
        assertEquals("$2.99 / week", text(tray, R.id.option_view_second, R.id.text_price));

        tray.findViewById(R.id.button_cta).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AppUtils.getLayoutPurchase(activity));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("upgrade_dialog"));
    }
}
