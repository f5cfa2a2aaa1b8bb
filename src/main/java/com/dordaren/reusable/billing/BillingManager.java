package com.dordaren.reusable.billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.dordaren.reusable.remoteconfig.RemoteConfig;
import com.dordaren.reusable.utils.AppUtils;
import com.torverel.billing.MM_BillingConfigParser;
import com.torverel.billing.MM_BillingManager;
import com.torverel.billing.config.MM_BillingConfigData;
import com.torverel.subscriptionsengine.MM_SubscriptionsEngine;
import com.torverel.subscriptionsengine.UpgradePlan;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's store: the premium subscriptions' and the add-on packs' details and purchases through
 * MM_BillingManager, whose signature check each purchase must pass. A purchased (not pending)
 * premium product (loadProducts' subscriptions, or any subscription in the store's list) turns
 * premium on (AppUtils.getLayoutPurchase); when the store's purchases no longer hold one, premium
 * goes off again. A pack purchase leaves premium
 * as it was. Listeners hear about it on the main thread.
 */
public class BillingManager implements MM_BillingManager.BillingUpdatesListener {
    private static final String TAG = "BillingManager";

    private static BillingManager instance;

    /**
     * Creates the store connection with the app's public license key (the key that purchase
     * signatures are checked against). Runs once; later calls keep the first key.
     */
    public static synchronized void init(@NonNull Context context, @NonNull String licenseKey) {
        if (instance == null) {
            instance = new BillingManager(context.getApplicationContext(), licenseKey);
        }
    }

    /**
     * Without init, the connection has no key and no purchase passes the check.
     */
    public static synchronized BillingManager getInstance(@NonNull Context context) {
        init(context, "");
        return instance;
    }

    private final Context context;
    private final MM_BillingManager billingManager;
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private final List<PurchaseListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<String, ProductDetails> productDetails = new ConcurrentHashMap<>();
    private final Set<String> extraProductIds = new LinkedHashSet<>();
    private final Set<String> packIds = new LinkedHashSet<>();
    private boolean setupFinished;
    private boolean productsRequested;
    private String pendingProductId;

    private BillingManager(Context context, String licenseKey) {
        this.context = context;
        this.billingManager = new MM_BillingManager(context, licenseKey, this);
    }

    public void addListener(@NonNull PurchaseListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(@NonNull PurchaseListener listener) {
        listeners.remove(listener);
    }

    /**
     * Asks the store for the paywalls' subscriptions (both remote configs' products and the
     * subscriptions engine's discount) and the add-on packs' in-app products; the details
     * reach onProductsDetailsLoaded. Before the connection is set up, the request waits for it.
     */
    public void loadProducts() {
        if (!setupFinished) {
            productsRequested = true;
            return;
        }
        loadDetails(BillingClient.ProductType.SUBS, productIds());
        if (!packIds.isEmpty()) {
            loadDetails(BillingClient.ProductType.INAPP, packIds);
        }
    }

    private void loadDetails(String productType, Set<String> ids) {
        billingManager.queryProductDetails(productType, new ArrayList<>(ids), (billingResult, list) -> {
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                Log.w(TAG, "Product details not loaded: " + billingResult.getResponseCode());
                return;
            }
            for (ProductDetails details : list) {
                productDetails.put(details.getProductId(), details);
            }
            final List<ProductDetails> loaded = new ArrayList<>(list);
            notifyListeners(listener -> listener.onProductsDetailsLoaded(loaded));
        });
    }

    /**
     * Adds a product (e.g. a promo's) to those loadProducts asks for, and loads them.
     */
    public void loadProducts(@NonNull String productId) {
        extraProductIds.add(productId);
        loadProducts();
    }

    /**
     * Adds an add-on pack (an in-app product, no premium) to those loadProducts asks for, and loads them.
     */
    public void loadPackProduct(@NonNull String packId) {
        packIds.add(packId);
        loadProducts();
    }

    /**
     * Reads the store's purchases again; premium follows them (onPurchaseRestored when it returns).
     */
    public void restorePurchases() {
        billingManager.queryPurchases();
    }

    /**
     * Starts the store's purchase flow for a product whose details were loaded; any other product
     * fails at once.
     */
    public void purchaseItem(@NonNull Activity activity, @NonNull String productId) {
        ProductDetails details = productDetails.get(productId);
        if (details == null) {
            notifyListeners(listener -> listener.onPurchaseFailed(productId));
            return;
        }
        pendingProductId = productId;
        billingManager.launchBillingFlow(activity, details);
    }

    private Set<String> productIds() {
        Set<String> ids = new LinkedHashSet<>();
        for (String config : new String[]{RemoteConfig.subscriptionConfig(), RemoteConfig.paywallNewConfig()}) {
            try {
                MM_BillingConfigData data = MM_BillingConfigParser.INSTANCE.parse(config);
                ids.add(data.getFirstProductId());
                if (data.getSecondProductId() != null) {
                    ids.add(data.getSecondProductId());
                }
            } catch (JSONException e) {
                Log.e(TAG, "Malformed paywall config", e);
            }
        }
        UpgradePlan plan = MM_SubscriptionsEngine.getInstance(context).upgradePlan();
        if (plan.isDiscount()) {
            ids.add(plan.getProductId());
        }
        ids.addAll(extraProductIds);
        return ids;
    }

    @Override
    public void onBillingClientSetupFinished() {
        setupFinished = true;
        if (productsRequested) {
            productsRequested = false;
            loadProducts();
        }
    }

    @Override
    public void onErrorDuringPurchase(int errorCode) {
        Log.w(TAG, "Purchase failed: " + errorCode);
        purchaseFailed();
    }

    @Override
    public void onNetworkErrorDuringPurchase() {
        purchaseFailed();
    }

    private void purchaseFailed() {
        final String productId = pendingProductId;
        pendingProductId = null;
        notifyListeners(listener -> listener.onPurchaseFailed(productId));
    }

    /**
     * The purchases have passed MM_BillingManager's signature check. A purchase flow's result
     * (isFreshPurchase) can only add premium; the store's full list sets it either way. Only the
     * premium products count for premium.
     */
    @Override
    public void onPurchasesUpdated(@NonNull List<? extends Purchase> purchases, boolean isFreshPurchase) {
        final List<String> purchased = new ArrayList<>();
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                purchased.addAll(purchase.getProducts());
            }
        }
        // The store's list holds every premium subscription, whatever the plans offered today.
        final Set<String> premiumIds = productIds();
        if (!isFreshPurchase) {
            premiumIds.addAll(billingManager.getSubscriptionProducts());
        }
        final boolean premium = !Collections.disjoint(purchased, premiumIds);
        final boolean wasPremium = AppUtils.getLayoutPurchase(context);
        if (isFreshPurchase) {
            if (purchased.isEmpty()) {
                // A pending purchase: premium waits until the store reports it purchased.
                return;
            }
            pendingProductId = null;
            if (premium) {
                AppUtils.setLayoutPurchase(context, true);
            }
            notifyListeners(listener -> {
                for (String productId : purchased) {
                    listener.onPurchaseSuccessful(productId);
                }
                if (premium) {
                    listener.onLayoutsUpdated();
                }
            });
            return;
        }
        AppUtils.setLayoutPurchase(context, premium);
        notifyListeners(listener -> {
            if (premium && !wasPremium) {
                listener.onPurchaseRestored();
                listener.onLayoutsUpdated();
            } else if (!premium && wasPremium) {
                listener.onPurchaseLost();
                listener.onLayoutsUpdated();
            }
            listener.onPurchasesLoaded();
        });
    }

    private interface Notification {
        void send(PurchaseListener listener);
    }

    private void notifyListeners(Notification notification) {
        mainThread.post(() -> {
            for (PurchaseListener listener : listeners) {
                notification.send(listener);
            }
        });
    }
}
