package com.dordaren.picstitch.iab;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.StandInStore;
import com.dordaren.picstitch.ListLayoutActivity;
import com.dordaren.picstitch.ads.AdsManager;
import com.dordaren.picstitch.model.CollageContainerManager;
import com.dordaren.picstitch.model.CollageLayoutContainer;
import com.dordaren.picstitch.trumpet.TrumpetHelper;
import com.dordaren.picstitch.watermark.WatermarkManager;
import com.dordaren.reusable.billing.BillingManagerTest;
import com.torverel.trumpet.MM_Trumpet;
import com.torverel.trumpet.model.App;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.security.KeyPair;

@RunWith(RobolectricTestRunner.class)
public class UpgradeHelperTest {

    @After
    public void tearDown() {
        StandInStore.reset();
        System.clearProperty("picstitch.iap.key");
    }

    private static boolean trumpetSubscriber() throws Exception {
        Field app = MM_Trumpet.class.getDeclaredField("app");
        app.setAccessible(true);
        return ((App) app.get(MM_Trumpet.getInstance())).isSubscriber();
    }

    @Test
    public void aStorePurchaseUnlocksLayoutsAndRemovesAdsWatermarkForTrumpetToo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        KeyPair storeKeys = BillingManagerTest.newKeys();
        // The app's license key setting holds the public half of this test's own store key.
        System.setProperty("picstitch.iap.key", BillingManagerTest.publicKey(storeKeys));
        StandInStore.addPurchase(BillingClient.ProductType.SUBS, BillingManagerTest.purchase(storeKeys));
        BillingManagerTest.resetSingletons();

        TrumpetHelper.initialize(app);
        assertTrue(AdsManager.canShowAds(app));
        assertFalse(trumpetSubscriber());

        UpgradeHelper.initialize(app);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(AdsManager.canShowAds(app));
        assertFalse(WatermarkManager.canShowWatermark(app, false));
        assertTrue(trumpetSubscriber());
        // The home screen now offers every layout unlocked.
        Robolectric.buildActivity(ListLayoutActivity.class).setup();
        for (CollageLayoutContainer container : CollageContainerManager.getInstance().getContainerList()) {
            assertTrue(container.isPurchased());
        }
    }
}
