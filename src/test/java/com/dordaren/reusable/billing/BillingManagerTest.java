/*
 * Checks BillingManager's start-up restore against StandInStore, which each test stocks with two
 * subscription products and with purchases signed by an RSA key pair made for that test. A
 * scenario adds purchases, clears the BillingManager and MM_SubscriptionsEngine singletons by
 * reflection, initialises billing with the public key, registers a listener that records events as
 * strings, and runs the main looper. It then checks the recorded events, AppUtils' layout-purchase
 * flag and whether a watermark may be shown. storeDelivers calls the purchase listener directly,
 * bypassing the store's purchase flow.
 */
package com.dordaren.reusable.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.StandInStore;
import com.dordaren.picstitch.utils.AppUtils;
import com.dordaren.picstitch.watermark.WatermarkManager;
import com.torverel.subscriptionsengine.MM_SubscriptionsEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {
    /** The upgrade screen's two plans (the subscription config's defaults). */
    public static final String ANNUAL = "pic_stitch_pro_annual";
    public static final String WEEKLY = "pic_stitch_pro_weekly";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Events in arrival order; tests compare it to exact lists, so an extra or reordered event
     * fails them.
     */
    private final List<String> heard = new ArrayList<>();
    private KeyPair storeKeys;

    /** The store's products: the annual and the weekly plan. */
    public static void stockStore() throws Exception {
        // Prices are in micros, so 29990000 is $29.99 and 2990000 is $2.99; P1Y and P1W are ISO
        // 8601 periods of one year and one week.
        StandInStore.setProducts(Arrays.asList(product(ANNUAL, 29990000, "$29.99", "P1Y"), product(WEEKLY, 2990000, "$2.99", "P1W")));
    }

    public static ProductDetails product(String id, long micros, String price, String period) throws Exception {
        // One subs product with a single offer and a single USD pricing phase; the values are
        // spliced into the JSON unescaped, so they must not contain quotes or backslashes.
        return new ProductDetails("{\"productId\":\"" + id + "\",\"type\":\"subs\",\"subscriptionOfferDetails\":[{\"offerToken\":\"t\","
                + "\"pricingPhases\":[{\"priceAmountMicros\":" + micros + ",\"priceCurrencyCode\":\"USD\",\"formattedPrice\":\""
                + price + "\",\"billingPeriod\":\"" + period + "\"}]}]}");
    }

    /** Drops the store connection and engine of an earlier test's application. */
    public static void resetSingletons() throws Exception {
        for (Class<?> singleton : new Class<?>[]{BillingManager.class, MM_SubscriptionsEngine.class}) {
            // BillingManager keeps its singleton in instance and MM_SubscriptionsEngine in
            // INSTANCE; a null target sets the static field, so the next init does not find the
            // earlier object.
            Field field = singleton.getDeclaredField(singleton == BillingManager.class ? "instance" : "INSTANCE");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** Starts the app's store connection with this test's own key pair standing for the store's. */
    public static void startBilling(Application app, String publicKey) throws Exception {
        // Cleared before every init, including a second start within one test.
        resetSingletons();
        BillingManager.init(app, publicKey);
    }

    /** A purchase of the annual plan as the store would hand it over, signed with the given key. */
    public static Purchase purchase(KeyPair keys) throws Exception {
        return purchase(keys, ANNUAL);
    }

    public static Purchase purchase(KeyPair keys, String productId) throws Exception {
        // Only the product id varies; the signature covers exactly these JSON bytes, so the JSON
        // must not change after signing.
        String json = "{\"orderId\":\"GPA.1\",\"productId\":\"" + productId + "\",\"purchaseTime\":1,\"purchaseState\":1,\"purchaseToken\":\"tok\"}";
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(keys.getPrivate());
        signature.update(json.getBytes());
        return new Purchase(json, Base64.getEncoder().encodeToString(signature.sign()));
    }

    /** The store hands a purchase over at the end of its purchase flow (the stand-in's flows end unpaid). */
    public static void storeDelivers(Application app, Purchase purchase) throws Exception {
        // Reads BillingManager's private billingManager field, which must hold the
        // PurchasesUpdatedListener, and calls it directly with an OK result.
        Field field = BillingManager.class.getDeclaredField("billingManager");
        field.setAccessible(true);
        ((PurchasesUpdatedListener) field.get(BillingManager.getInstance(app))).onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), new ArrayList<>(Arrays.asList(purchase)));
    }

    public static KeyPair newKeys() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A new 2048-bit pair per call, so a purchase signed with one call's keys does not match
        // another call's public key.
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    public static String publicKey(KeyPair keys) {
        // Base64 of the key's X.509 encoding, the form passed to BillingManager.init.
        return Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
    }

    @Before
    public void setUp() throws Exception {
        stockStore();
        storeKeys = newKeys();
    }

    @After
    public void tearDown() {
        // Clears the store's products and purchases so they do not carry into the next test.
        StandInStore.reset();
    }

    private void idle() {
        // Runs the callbacks billing posted to the main looper; assertions come only after this.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private BillingManager listenedTo() {
        BillingManager billing = BillingManager.getInstance(app);
        billing.addListener(new PurchaseListener() {
            @Override public void onProductsDetailsLoaded(List<ProductDetails> details) {
                // One entry per product, for example details pic_stitch_pro_annual.
                for (ProductDetails d : details) heard.add("details " + d.getProductId());
            }
            @Override public void onPurchaseFailed(String productId) { heard.add("failed " + productId); }
            @Override public void onPurchaseLost() { heard.add("lost"); }
            @Override public void onPurchaseRestored() { heard.add("restored"); }
            @Override public void onPurchasesLoaded() { heard.add("loaded"); }
            @Override public void onPurchaseSuccessful(String productId) { heard.add("bought " + productId); }
            // Not recorded, so it never appears in heard.
            @Override public void onLayoutsUpdated() { }
        });
        return billing;
    }

    @Test
    public void aStorePurchaseMakesTheUserPremium() throws Exception {
        StandInStore.addPurchase(BillingClient.ProductType.SUBS, purchase(storeKeys));
        startBilling(app, publicKey(storeKeys));
        listenedTo();
        idle();
        // Exactly a restore then a load: no details, purchase or failure entries reach the
        // listener.
        assertEquals(Arrays.asList("restored", "loaded"), heard);
        assertTrue(AppUtils.getLayoutPurchase(app));
        assertFalse(WatermarkManager.canShowWatermark(app, false));
    }

    @Test
    public void everySubscriptionKeepsPremiumAtTheNextStartButAPackDoesNot() throws Exception {
        // An in-app pack purchase alone must leave the premium flag false.
        StandInStore.addPurchase(BillingClient.ProductType.INAPP, purchase(storeKeys, "com.dordaren.packs.retro"));
        startBilling(app, publicKey(storeKeys));
        listenedTo();
        idle();
        assertFalse(AppUtils.getLayoutPurchase(app));
        // A marketing promo's plan, bought in an earlier process, is in none of today's configs.
        StandInStore.addPurchase(BillingClient.ProductType.SUBS, purchase(storeKeys, "pic_stitch_pro_promo_yearly"));
        startBilling(app, publicKey(storeKeys));
        // Cleared after the restart so only the second start's events count, recorded by a
        // listener on the new BillingManager.
        heard.clear();
        listenedTo();
        idle();
        assertEquals(Arrays.asList("restored", "loaded"), heard);
        assertTrue(AppUtils.getLayoutPurchase(app));
    }

    @Test
    public void aPurchaseSignedWithAnotherKeyGivesNothing() throws Exception {
        // Signed with a fresh pair whose public key billing never receives, so the premium flag
        // stays false and the watermark is allowed.
        StandInStore.addPurchase(BillingClient.ProductType.SUBS, purchase(newKeys()));
        startBilling(app, publicKey(storeKeys));
        listenedTo();
        idle();
        assertFalse(AppUtils.getLayoutPurchase(app));
        assertTrue(WatermarkManager.canShowWatermark(app, false));
    }
}
