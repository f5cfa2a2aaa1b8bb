/*
 * Wires premium-related services at app start and opens the upgrade dialog. initialize sets up
 * billing with a listener that tells Trumpet of premium changes, starts the marketing promo,
 * counts foreground sessions for the subscriptions engine and defers the engine's setup until the
 * remote config is ready. The engine takes its rules and discount product ids from one remote JSON
 * string and its standard product from the subscription config.
 */
package com.dordaren.picstitch.iab;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.ProductDetails;
import com.dordaren.picstitch.promo.MarketingPromoHelper;
import com.dordaren.picstitch.trumpet.TrumpetHelper;
import com.dordaren.picstitch.utils.Constants;
import com.dordaren.reusable.billing.BillingManager;
import com.dordaren.reusable.billing.PurchaseListener;
import com.dordaren.reusable.remoteconfig.RemoteConfig;
import com.google.gson.Gson;
import com.torverel.billing.MM_BillingConfigParser;
import com.torverel.subscriptionsengine.Events;
import com.torverel.subscriptionsengine.MM_SubscriptionsEngine;
import com.torverel.subscriptionsengine.SubscriptionEngineConfiguration;
import com.torverel.subscriptionsengine.SubscriptionEngineProductsConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the upgrade screen, and sets up what premium rests on when the app starts: the store
 * (BillingManager with the app's license key), the subscriptions engine and the marketing promo.
 */
public class UpgradeHelper {
    private static final String TAG = "UpgradeHelper";

    public static void showUpgrade(@NonNull FragmentActivity activity) {
        UpgradeDialogFragment.show(activity, false);
    }

    /**
     * The "remove ads" button of a banner opens the upgrade screen on its no-ads page.
     */
    public static void bannerRemoveAdsClicked(@NonNull FragmentActivity activity) {
        UpgradeDialogFragment.showRemoveAds(activity);
    }

    /**
     * Called once at app start, after TrumpetHelper.initialize.
     */
    public static void initialize(@NonNull Application application) {
        BillingManager.init(application, Constants.getGoogleIAPBillingKey());
        // The listener gets the Application, not an activity, so it keeps no screen alive.
        BillingManager.getInstance(application).addListener(new PremiumStatusListener(application));
        MarketingPromoHelper.initialize(application);
        trackAppSessions(application);
        // Deferred because the engine's setup reads two remote config values; it runs only once
        // the config reports that it is initialized.
        RemoteConfig.onInitialized(() -> initializeSubscriptionsEngine(application));
    }

    /**
     * The engine's rules and discount products come from the remote config
     * (android_se_discount_offer_config_2); the standard product is the upgrade screen's first.
     * Without rules the engine stays uninitialized and offers the standard plan.
     */
    static void initializeSubscriptionsEngine(@NonNull Context context) {
        String json = RemoteConfig.subscriptionsEngineConfig();
        // Empty rules JSON, or JSON that generateFromJson turns into null, leaves the engine
        // uninitialized.
        if (TextUtils.isEmpty(json)) {
            return;
        }
        SubscriptionEngineConfiguration configuration = MM_SubscriptionsEngine.Initializer.generateFromJson(json);
        if (configuration == null) {
            return;
        }
        List<String> discounts = new ArrayList<>();
        try {
            // The same JSON is parsed a second time, here only for its discount product ids; a
            // missing list leaves discounts empty.
            SubscriptionEngineProductsConfiguration products = new Gson().fromJson(json, SubscriptionEngineProductsConfiguration.class);
            if (products != null && products.getDiscountProductIds() != null) {
                discounts.addAll(products.getDiscountProductIds());
            }
            String standard = MM_BillingConfigParser.INSTANCE.parse(RemoteConfig.subscriptionConfig()).getFirstProductId();
            MM_SubscriptionsEngine.getInstance(context).initialize(configuration,
                    new SubscriptionEngineProductsConfiguration(standard, discounts), null);
        } catch (Exception e) {
            // A failure in the Gson step, the billing config parse or initialize skips the
            // engine's setup and is only logged.
            Log.e(TAG, "Subscriptions engine not initialized", e);
        }
    }

    /**
     * The engine counts sessions: the app comes to the foreground (its first started activity),
     * then goes to the background (the last one stops).
     */
    private static void trackAppSessions(@NonNull Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // Counts activities between onActivityStarted and onActivityStopped; lifecycle
            // callbacks run on the main thread, so a plain int is enough.
            private int started;

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
                // Post-increment tests the old count, so only the 0 to 1 step sends appActive.
                // Example: A starts (0 to 1, active), B starts (1 to 2), A stops (2 to 1), B stops
                // (1 to 0, inactive).
                if (started++ == 0) {
                    MM_SubscriptionsEngine.getInstance(activity).addEvent(Events.appActive());
                }
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
                // Pre-decrement tests the new count, so appInactive is sent only when the last
                // started activity stops.
                if (--started == 0) {
                    MM_SubscriptionsEngine.getInstance(activity).addEvent(Events.appInactive());
                }
            }

            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
            }
        });
    }

    /**
     * Tells Trumpet when premium changes.
     */
    private static class PremiumStatusListener implements PurchaseListener {
        private final Context context;

        PremiumStatusListener(Context context) {
            this.context = context;
        }

        /**
         * Purchase, restore and loss can each change premium, so each one tells Trumpet; the other
         * callbacks are left empty.
         */
        @Override
        public void onPurchaseSuccessful(String productId) {
            TrumpetHelper.premiumStatusChanged(context);
        }

        @Override
        public void onPurchaseRestored() {
            TrumpetHelper.premiumStatusChanged(context);
        }

        @Override
        public void onPurchaseLost() {
            TrumpetHelper.premiumStatusChanged(context);
        }

        @Override
        public void onLayoutsUpdated() {
        }

        @Override
        public void onProductsDetailsLoaded(List<ProductDetails> productDetails) {
        }

        @Override
        public void onPurchaseFailed(String productId) {
        }

        @Override
        public void onPurchasesLoaded() {
        }
    }
}
