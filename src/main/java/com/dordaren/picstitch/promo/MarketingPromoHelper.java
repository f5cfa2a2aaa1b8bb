/*
 * Connects the marketing promo library to the app. initialize routes the library's analytics to
 * AnalyticsLogger and its purchase events to BillingManager, and show hands an in-app message to
 * the library. initialize must run before the other calls, since the listener relies on
 * appContext. The activity of the last shown promo is held weakly, so a purchase can start from it
 * without keeping the screen alive.
 */
package com.dordaren.picstitch.promo;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.dordaren.picstitch.analytics.AnalyticsLogger;
import com.dordaren.reusable.billing.BillingManager;

import java.lang.ref.WeakReference;

import io.torverel.marketing.promo.MM_MarketingPromo;

/**
 * The app's side of the marketing promo (paywall) and modal messages: their analytics, and the
 * promo's purchase through BillingManager.
 */
public class MarketingPromoHelper {
    private static final String TAG = "MarketingPromoHelper";

    /**
     * Holds the application context rather than an activity, so this static field keeps no screen
     * in memory.
     */
    private static Context appContext;
    /**
     * Set only when a promo is shown, not a modal. It starts empty, so a purchase before any promo
     * has been shown is dropped.
     */
    private static WeakReference<FragmentActivity> promoActivity = new WeakReference<>(null);

    public static void initialize(@NonNull Context context) {
        appContext = context.getApplicationContext();
        MM_MarketingPromo.INSTANCE.initialize(AnalyticsLogger::logEvent);
        MM_MarketingPromo.INSTANCE.registerEventsListener(new MM_MarketingPromo.EventsListener() {
            @Override
            public void onPreparePurchase(@NonNull String productId) {
                BillingManager.getInstance(appContext).loadProducts(productId);
            }

            @Override
            public void onPurchase(@NonNull String productId) {
                // If the promo's activity has already been collected, the purchase request is
                // ignored.
                FragmentActivity activity = promoActivity.get();
                if (activity != null) {
                    BillingManager.getInstance(appContext).purchaseItem(activity, productId);
                }
            }

            @Override
            public void onRestorePurchase() {
                BillingManager.getInstance(appContext).restorePurchases();
            }

            @Override
            public void emitIvoryEvent(@NonNull String event) {
                Log.d(TAG, "Promo closed, event " + event);
            }
        });
    }

    /**
     * Shows an in-app message that is a marketing promo or modal; returns false for any other.
     */
    public static boolean show(@NonNull FragmentActivity activity, String inAppMessageData) {
        // Promos are checked first, so a message that qualifies as both a promo and a modal is
        // shown as a promo.
        if (MM_MarketingPromo.INSTANCE.shouldShowMarketingPromo(inAppMessageData)) {
            promoActivity = new WeakReference<>(activity);
            MM_MarketingPromo.INSTANCE.showMarketingPromo(activity, inAppMessageData);
            return true;
        }
        if (MM_MarketingPromo.INSTANCE.shouldShowMarketingModal(inAppMessageData)) {
            MM_MarketingPromo.INSTANCE.showMarketingModal(activity, inAppMessageData);
            return true;
        }
        return false;
    }

    public static void productPurchased(String productId) {
        MM_MarketingPromo.INSTANCE.productPurchased(productId);
    }
}
