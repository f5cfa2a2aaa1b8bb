package com.torverel.billing

import android.app.Activity
import android.content.Context
import android.util.Log
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.torverel.billing.util.Security
import java.io.IOException

/**
 * Wraps a BillingClient and is its purchase listener. Connects in the constructor, then loads
 * owned purchases once setup returns OK.
 */
class MM_BillingManager(private val context: Context, private val licenseKey: String, private val billingUpdatesListener: BillingUpdatesListener?) : PurchasesUpdatedListener {
    private val billingClient: BillingClient
    private var isServiceConnected: Boolean = false // It indicates whether we're actually connected to the Google Play service
    /**
     * Holds -1 until the first setup callback, then the last setup response code, OK included.
     */
    private var billingClientResponseCode: Int = -1
    /**
     * Verified purchases only. A query refresh replaces them; purchase-flow results are appended,
     * so a purchase delivered twice is stored twice.
     */
    private val purchases = mutableListOf<Purchase>()
    /**
     * Accumulates across every product query and is never cleared; being a set, it keeps one entry
     * for equal details.
     */
    val productDetailsList = mutableSetOf<ProductDetails>()
    /**
     * The products of the subscriptions that the last purchases query returned.
     */
    val subscriptionProducts = mutableSetOf<String>()

    companion object {
        private const val TAG = "MM_BillingManager"
    }

    private fun log(str: String) {
    }

    init {

        // Start up the manager, passing in the variable parts relevant to our application.
        log("Creating Billing client.")

        // Create the client
        billingClient = BillingClient.newBuilder(context)
                .enablePendingPurchases()
                .setListener(this@MM_BillingManager)
                .build()

        log("Starting setup.")

        // Start the setup. This is asynchronous and the specified listener will be called once setup completes.
        startServiceConnection {
            // The listener hears about setup before purchases are queried, so owned purchases
            // arrive later through onPurchasesUpdated.
            billingUpdatesListener?.onBillingClientSetupFinished()

            log("Setup successful. Querying inventory.")
            queryPurchases()
        }

    }

    private fun startServiceConnection(executeOnSuccess: Runnable?) {
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                val responseCode = billingResult.responseCode
                log("Setup finished. Response code: $responseCode")

                // The callback runs only on OK; on any other code it is dropped, not retried.
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    isServiceConnected = true
                    executeOnSuccess?.run()
                }
                billingClientResponseCode = responseCode
            }

            override fun onBillingServiceDisconnected() {
                // The next executeServiceRequest call starts a new connection.
                isServiceConnected = false
            }
        })
    }

    /**
     * Handle a callback that purchases were updated from the Billing library
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        val resultCode = billingResult.responseCode
        // An OK result with a null list is handled by the final branch below.
        if (resultCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            onPurchasesSuccessfullyUpdated(purchases, true)
        } else if (resultCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Handle an error caused by a user cancelling the purchase flow.
            log("onPurchasesUpdated() - user cancelled the purchase flow - skipping")
        } else {
            // Handle any other error codes.
            log("onPurchasesUpdated() got unknown resultCode: $resultCode")
            when (resultCode) {
                // Only SERVICE_UNAVAILABLE gets its own callback; every other code is passed
                // through as is.
                BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE -> billingUpdatesListener?.onNetworkErrorDuringPurchase()
                else -> billingUpdatesListener?.onErrorDuringPurchase(resultCode)
            }
        }
    }

    /**
     * The listener gets the verified purchases of the list sorted by purchaseTime, oldest first;
     * purchases whose signature failed are left out.
     */
    private fun onPurchasesSuccessfullyUpdated(purchaseList: List<Purchase>, isFreshPurchase: Boolean) {
        for (purchase in purchaseList) {
            handlePurchase(purchase)
        }
        // Update purchase list
        billingUpdatesListener?.onPurchasesUpdated(purchaseList.filter { it in purchases }.sortedBy { it.purchaseTime }, isFreshPurchase)
    }

    /**
     * Clean up the connection to the biller.
     */
    fun destroy() {
        log("Destroying the manager.")
        if (billingClient.isReady) {
            billingClient.endConnection()
        }
    }

    /**
     * If not connected, the query waits for a reconnect and is dropped if setup fails.
     */
    fun queryProductDetails(productType: String, skuList: List<String>, listener: ProductDetailsResponseListener) {
        executeServiceRequest {
            // -- Query the product details (API call)
            val productList = mutableListOf<QueryProductDetailsParams.Product>()
            for (sku in skuList) {
                productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(sku)
                        .setProductType(productType)
                        .build())
            }
            val queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(productList)
                    .build()

            billingClient.queryProductDetailsAsync(queryProductDetailsParams) { billingResult: BillingResult, productDetailsList: MutableList<ProductDetails> ->
                this.productDetailsList.addAll(productDetailsList)
                listener.onProductDetailsResponse(billingResult, productDetailsList)
            }
        }
    }

    /**
     * Starts the store's purchase flow for the product (its first offer for a subscription). The
     * result arrives through onPurchasesUpdated.
     */
    fun launchBillingFlow(activity: Activity, productDetails: ProductDetails) {
        executeServiceRequest {
            val params = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails)
            productDetails.subscriptionOfferDetails?.firstOrNull()?.let { params.setOfferToken(it.offerToken) }
            billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setProductDetailsParamsList(listOf(params.build())).build())
        }
    }

    private fun handlePurchase(purchase: Purchase) {
        val originalJson = purchase.originalJson
        val signature = purchase.signature
        // A purchase that fails verification is neither acknowledged nor stored.
        if (!verifyValidSignature(originalJson, signature)) {
            log("Got a purchase: $purchase; but signature is bad. Skipping...")
            return
        } else {

            if (!purchase.isAcknowledged) { // Acknowledge the purchase if it hasn't already been acknowledged.
                val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
                // The result code is ignored; the log line is written whatever the outcome.
                billingClient.acknowledgePurchase(acknowledgePurchaseParams) {
                    Log.d(TAG, "Purchase acknowledged $purchase")
                }
            }

            log("Got a verified purchase: $purchase")
            this.purchases.add(purchase)
        }
    }

    private fun onQueryPurchasesFinished(purchasesResult: List<Purchase>) {
        log("Query inventory was successful.")

        // Refresh purchases
        purchases.clear()
        onPurchasesSuccessfullyUpdated(purchasesResult, false)
    }

    /**
     * In-app items are queried first and subscriptions inside that callback, so the listener gets
     * one combined list per query.
     */
    fun queryPurchases() { // Ensure a service connection (so we don't need to bind more than once when we query inventory)
        executeServiceRequest {
            val time = System.currentTimeMillis()
            // Query in app purchases
            val queryPurchasesParams = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build()
            billingClient.queryPurchasesAsync(queryPurchasesParams) { billingResult: BillingResult, purchasesList: MutableList<Purchase>? ->
                log("Querying purchases elapsed time: " + (System.currentTimeMillis() - time) + "ms")
                if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                    log("queryPurchases() got an error response code: " + billingResult.responseCode)
                }

                // Query subscriptions
                val queryPurchasesParams = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build()
                billingClient.queryPurchasesAsync(queryPurchasesParams) { billingResult1: BillingResult, purchasesList1: MutableList<Purchase> ->
                    log("Querying purchases and subscriptions elapsed time: " + (System.currentTimeMillis() - time) + "ms")
                    log("Querying subscriptions result code: " + billingResult1.responseCode + " res: " + purchasesList1.size)
                    val list = ArrayList<Purchase>()
                    // A null in-app list counts as empty.
                    list.addAll(purchasesList.orEmpty())
                    list.addAll(purchasesList1)
                    subscriptionProducts.clear()
                    purchasesList1.forEach { subscriptionProducts.addAll(it.products) }
                    // Errors are only logged; whatever was returned is still delivered.
                    if (billingResult1.responseCode != BillingClient.BillingResponseCode.OK) {
                        log("Got an error response trying to query subscription purchases")
                    }
                    onQueryPurchasesFinished(list)
                }
            }
        }
    }

    private fun executeServiceRequest(runnable: Runnable) {
        if (isServiceConnected) {
            runnable.run()
        } else { // If billing service was disconnected, we try to reconnect first
            // The request runs once setup returns OK; if setup fails it is dropped.
            startServiceConnection(runnable)
        }
    }

    /**
     * Verifies that the purchase was signed correctly for this developer's public key.
     *
     *
     * Note: It's strongly recommended to perform such check on your backend since hackers can
     * replace this method with "constant true" if they decompile/rebuild your app.
     */
    private fun verifyValidSignature(signedData: String, signature: String): Boolean {
        // Only IOException maps to false; other exceptions reach the caller.
        return try {
            Security.verifyPurchase(licenseKey, signedData, signature)
        } catch (e: IOException) {
            log("Got an exception trying to validate a purchase: $e")
            false
        }
    }

    interface BillingUpdatesListener {
        fun onBillingClientSetupFinished()
        fun onErrorDuringPurchase(errorCode: Int)
        fun onNetworkErrorDuringPurchase()
        /**
         * isFreshPurchase is true for purchase-flow results and false for query results.
         */
        fun onPurchasesUpdated(purchases: List<Purchase>, isFreshPurchase: Boolean)
    }

}
