/*
 * Stand-in for the Google Play store behind the billing client: an in-process product list and
 * the purchases it holds. Both start empty; nothing is bought through it. Only a test's own call
 * (setProducts, addPurchase) fills them.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class StandInStore {
    private static final List<ProductDetails> products = new ArrayList<>();
    private static final List<Purchase> purchases = new ArrayList<>();
    private static final List<String> purchaseTypes = new ArrayList<>();

    private StandInStore() {
    }

    public static synchronized void setProducts(List<ProductDetails> productList) {
        products.clear();
        products.addAll(productList);
    }

    /** productType: BillingClient.ProductType.SUBS or INAPP. */
    public static synchronized void addPurchase(String productType, Purchase purchase) {
        purchases.add(purchase);
        purchaseTypes.add(productType);
    }

    public static synchronized void reset() {
        products.clear();
        purchases.clear();
        purchaseTypes.clear();
    }

    static synchronized ProductDetails findProduct(String productId, String productType) {
        for (ProductDetails details : products) {
            if (details.getProductId().equals(productId) && details.getProductType().equals(productType)) {
                return details;
            }
        }
        return null;
    }

    static synchronized List<Purchase> ownedPurchases(String productType) {
        List<Purchase> owned = new ArrayList<>();
        for (int i = 0; i < purchases.size(); i++) {
            if (productType.equals(purchaseTypes.get(i))) {
                owned.add(purchases.get(i));
            }
        }
        return owned;
    }

    static synchronized boolean acknowledge(String purchaseToken) {
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                purchase.setAcknowledged();
                return true;
            }
        }
        return false;
    }
}
