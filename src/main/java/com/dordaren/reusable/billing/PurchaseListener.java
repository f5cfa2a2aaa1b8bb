package com.dordaren.reusable.billing;

import com.android.billingclient.api.ProductDetails;

import java.util.List;

/**
 * Purchase events of BillingManager. It is the app's older PurchaseListener (purchase made, layouts
 * updated) with the store's product, loss, restore and load events added.
 */
public interface PurchaseListener extends com.dordaren.picstitch.PurchaseListener {

    /**
     * The store's details of the products asked for by BillingManager.loadProducts().
     */
    void onProductsDetailsLoaded(List<ProductDetails> productDetails);

    /**
     * The purchase flow for the product ended without a purchase (the product id may be null when
     * no flow was waiting).
     */
    void onPurchaseFailed(String productId);

    /**
     * A purchase the user held is no longer among the store's purchases: premium is off again.
     */
    void onPurchaseLost();

    /**
     * The store's purchases brought premium back (the user bought it before).
     */
    void onPurchaseRestored();

    /**
     * The store's purchases have been read and the premium state set from them.
     */
    void onPurchasesLoaded();
}
