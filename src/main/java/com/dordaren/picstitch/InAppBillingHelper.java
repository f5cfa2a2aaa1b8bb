/*
 * Static helper that sets up in-app billing for one Activity, launches purchase flows for two
 * packs (layout and texture), and reconciles stored ownership with the store inventory.
 * setupInAppBillingHelper must run first: it binds the Activity and creates the IabHelper once,
 * and the setup callback then queries inventory. The purchase listener and the inventory listener
 * both update the static flags, persist them through AppUtils and notify the Activity, which is
 * cast to PurchaseListener on those paths. Inventory results also cache prices and fire the
 * one-shot QueryInventoryCallback set by initiateIAPRestore.
 */
package com.dordaren.picstitch;

import android.app.Activity;
import android.util.Log;

import com.dordaren.picstitch.analytics.AnalyticsEvent;
import com.dordaren.picstitch.analytics.AnalyticsLogger;
import com.dordaren.picstitch.billing.IabHelper;
import com.dordaren.picstitch.billing.IabResult;
import com.dordaren.picstitch.billing.Inventory;
import com.dordaren.picstitch.billing.Purchase;
import com.dordaren.picstitch.billing.SkuDetails;
import com.dordaren.picstitch.utils.AppUtils;
import com.dordaren.picstitch.utils.Constants;

public class InAppBillingHelper {
	
	public static final String TAG = "In-App Billing";
	/**
	 * Replaced on every setupInAppBillingHelper call, even when the helper already exists, so
	 * purchase flows and listener callbacks use the most recent Activity.
	 */
	private static Activity context;
	/**
	 * Null until setupHelper runs; the listeners and initiate methods return early while it is
	 * null.
	 */
	private static IabHelper helper;
	/**
	 * Request code passed with every purchase launch; both packs share it.
	 */
	private static final int RC_REQUEST = 10001;
	
	/**
	 * In-memory ownership flags that stop a pack from being bought twice; a successful purchase
	 * sets them true and each inventory query recomputes them.
	 */
	private static boolean isLayoutPurchased = false;
	private static boolean isTexturePurchased = false;
	
	private static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener =
			new IabHelper.OnIabPurchaseFinishedListener() {
                public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                	Log.d (TAG, "Purchase finished: " + result + ", purchase: " +
                			purchase);
                	
                	
                	// Drops callbacks that arrive when no helper exists.
                	if (helper == null) return;

                	if (result.isFailure()) {
                		complain("Error purchasing: " + result);
                		return;
                	}
                	if (!verifyDeveloperPayload(purchase)) {
                		complain("Error purchasing. Authenticity verification failed.");
                		return;
                	}

                	Log.d(TAG, "Purchase successful.");

                	// A SKU that matches neither pack is still logged as successful but changes no
                	// state.
                	if (purchase.getSku().equals ("com.dordaren.picstitch.frames")) {
                		Log.d (TAG, "Layout pack has been bought. Congratulating user.");
                		alert("Thank you for purchasing layout pack!");
                		isLayoutPurchased = true;
                		
                		AnalyticsLogger.logEvent(AnalyticsEvent.Category.BUY.toString(), AnalyticsEvent.Action.FRAMESPACK.toString(),
        	            		AnalyticsEvent.Label.COMPLETED.toString());
                		// Persists the flag before notifying, so a listener that reads AppUtils
                		// already sees the pack as owned.
                		AppUtils.setLayoutPurchase(context, isLayoutPurchased);
                		((PurchaseListener) context).onPurchaseSuccessful("com.dordaren.picstitch.frames");
                    } else if (purchase.getSku().equals(Constants.getTexturesPurchase())) {
                    	Log.d(TAG, "Texture pack has been bought. Congratulating user.");
	            	    alert("Thank you for purchasing texture pack!");
	            	    isTexturePurchased = true;
	            	    
	            	    AnalyticsLogger.logEvent(AnalyticsEvent.Category.BUY.toString(), AnalyticsEvent.Action.BORDERSPACK.toString(),
	            	    		AnalyticsEvent.Label.COMPLETED.toString());
	            	    AppUtils.setTexturesPurchase(context, isTexturePurchased);
	            	    ((PurchaseListener) context).onPurchaseSuccessful(Constants.getTexturesPurchase());
                    }
                }
		};
	
	public interface QueryInventoryCallback {
		public void callbackCall(boolean result);
	}
	
	/**
	 * One-shot: cleared after either outcome, so later inventory queries (such as the one started
	 * by setup) do not call it again.
	 */
	public static QueryInventoryCallback mInventoryCallback = null;

	private static IabHelper.QueryInventoryFinishedListener mGotInventoryListener = 
			new IabHelper.QueryInventoryFinishedListener() {
                public void onQueryInventoryFinished(IabResult result,
                        Inventory inventory) {
                	Log.d (TAG, "Query inventory finished.");
                    
                    if (helper == null) return;
                    
                    // Is it a failure?
                    if (result.isFailure()) {
                        complain("Failed to query inventory: " + result);
                        // The failure path reports false, and flags and prices are left unchanged.
                        if (mInventoryCallback != null) {
                        	mInventoryCallback.callbackCall(false);
                        	mInventoryCallback = null;
                        }
                        return;
                    }

                    Log.d(TAG, "Query inventory was successful.");
                	/*
                	 * Check for items we own. Notice that for each purchase, we check
                	 * the developer payload to see if it's correct! See
                	 * verifyDeveloperPayload().
                	 */
                	
                	// Do we have the layout pack?
                	Purchase layoutPurchase = inventory.getPurchase("com.dordaren.picstitch.frames");
                	// Owned only when the inventory holds a purchase for the SKU and it passes
                	// verifyDeveloperPayload.
                	isLayoutPurchased = (layoutPurchase != null && verifyDeveloperPayload(layoutPurchase));
                	
                	boolean frameHasBeenPurchased = AppUtils.getLayoutPurchase(context);
                	// Writes only on a change, and notifies only when the pack becomes owned. For
                	// example, stored false and inventory owned stores true and calls
                	// onPurchaseSuccessful. Stored true and inventory not owned stores false with
                	// no notification.
                	if (frameHasBeenPurchased != isLayoutPurchased) {
                		AppUtils.setLayoutPurchase(context, isLayoutPurchased);
                		
                		if (isLayoutPurchased) {
                			((PurchaseListener) context).onPurchaseSuccessful("com.dordaren.picstitch.frames");
                		}
                	}
                    Log.d(TAG, "Layout pack is " + (isLayoutPurchased ? "PURCHASED" : "NOT PURCHASED"));

                	// Do we have the texture pack?
                	Purchase texturePurchase = inventory.getPurchase(Constants.getTexturesPurchase());
                	isTexturePurchased = (texturePurchase != null && verifyDeveloperPayload(texturePurchase));
	
                	boolean textureHasBeenPurchased = AppUtils.getTexturesPurchase(context);
	            	if (textureHasBeenPurchased != isTexturePurchased) {
	            		AppUtils.setTexturesPurchase(context, isTexturePurchased);
	                		
	            		if (isTexturePurchased) {
		                	((PurchaseListener) context).onPurchaseSuccessful(Constants.getTexturesPurchase());
	            		}
	            	}
	            	Log.d(TAG, "Texture pack is " + (isTexturePurchased ? "PURCHASED" : "NOT PURCHASED"));
	            	
	            	// Prices are cached only when the store returned details for the SKU;
	            	// otherwise the setter is not called.
	            	SkuDetails textureSKU = inventory.getSkuDetails(Constants.getTexturesPurchase());
	            	if (textureSKU != null) {
	            		String textureSKUPrice = textureSKU.getPrice();
	            		AppUtils.setBordersPackPrice(textureSKUPrice);
	            	}
	            	
	            	SkuDetails layoutSKU = inventory.getSkuDetails("com.dordaren.picstitch.frames");
	            	if (layoutSKU != null) {
	            		String layoutSKUPrice = layoutSKU.getPrice();
	            		AppUtils.setLayoutsPackPrice(layoutSKUPrice);
	            	}
	            	// Runs after the flags and prices are updated, so the caller sees the fresh
	            	// values.
	            	if (mInventoryCallback != null) {
	                	mInventoryCallback.callbackCall(true);
	                	mInventoryCallback = null;
	                }

                    Log.d(TAG, "Initial inventory query finished; enabling main UI.");
                }
		};
	
	
    public static void initiateLayoutPurchase() {
    	// Does nothing, and reports nothing, when the pack is already owned or setup has not
    	// created a helper.
    	if (!isLayoutPurchased) {
	    	String payload = "";
	    	
	    	if (helper != null) {
	            try {
	                helper.launchPurchaseFlow(context, "com.dordaren.picstitch.frames", RC_REQUEST,
	                        mPurchaseFinishedListener, payload);
	            } catch (IllegalStateException e) {
	            	// Logs the failure, then calls flagEndAsync to clear the helper's
	            	// pending-operation state so that a later launch is not blocked.
	            	AnalyticsLogger.logEvent(AnalyticsEvent.Category.INAPPURCHASE_ERROR.toString(), 
	            			AnalyticsEvent.Action.FRAMESPACK.toString(),
	            			AnalyticsEvent.Label.EXCEPTION_INAPPBILLINGHELPER.toString()+e.toString());
	                helper.flagEndAsync();
	            } catch (NullPointerException e) {
	            	// Only logged; the helper state is left as is.
	            	AnalyticsLogger.logEvent(AnalyticsEvent.Category.INAPPURCHASE_ERROR.toString(), 
	            			AnalyticsEvent.Action.FRAMESPACK.toString(),
	            			AnalyticsEvent.Label.EXCEPTION_INAPPBILLINGHELPER.toString()+e.toString());
	            }
	    	}
    	}
    }
    
    /**
     * Does nothing when there is no helper, so the callback is never called. Otherwise it
     * overwrites any pending callback, and that earlier callback will not fire.
     */
    public static void initiateIAPRestore(QueryInventoryCallback callback) {
    	if (helper != null) {
    		mInventoryCallback = callback;
    		helper.queryInventoryAsync(mGotInventoryListener);
    	}
    }
    
    /**
     * Same flow as initiateLayoutPurchase, but for the texture SKU from Constants, and errors are
     * logged under the BORDERSPACK action.
     */
    public static void initiateTexturePurchase() {
    	if (!isTexturePurchased) {
	    	String payload = "";
	    	
	    	if (helper != null) {
	            try {
	                helper.launchPurchaseFlow(context, Constants.getTexturesPurchase(), RC_REQUEST,
	                        mPurchaseFinishedListener, payload);
	            } catch (IllegalStateException e) {
	            	AnalyticsLogger.logEvent(AnalyticsEvent.Category.INAPPURCHASE_ERROR.toString(), 
	            			AnalyticsEvent.Action.BORDERSPACK.toString(),
	            			AnalyticsEvent.Label.EXCEPTION_INAPPBILLINGHELPER.toString()+e.toString());
	                helper.flagEndAsync();
	            } catch (NullPointerException e) {
	            	AnalyticsLogger.logEvent(AnalyticsEvent.Category.INAPPURCHASE_ERROR.toString(), 
	            			AnalyticsEvent.Action.BORDERSPACK.toString(),
	            			AnalyticsEvent.Label.EXCEPTION_INAPPBILLINGHELPER.toString()+e.toString());
	            }
	    	}
    	}
    }
	
	private static void setContext (Activity context) {
		InAppBillingHelper.context = context;
	}
	
	public static IabHelper getInAppBillingHelper () {
		return helper;
	}
	
	/**
	 * The helper is built only once; later calls just rebind the Activity.
	 */
	public static void setupInAppBillingHelper (Activity currentContext) {
		setContext(currentContext);
		
		if (helper == null) {
			try {
				setupHelper();
			} catch (NullPointerException e) {
				setupHelper();
			}
		}
	}
	
	/**
	 * Setup runs asynchronously; on success it queries inventory itself, which restores ownership
	 * flags and prices each time a helper is created.
	 */
	private static void setupHelper () {
		helper = new IabHelper(context, Constants.getGoogleIAPBillingKey());
		if (helper != null) {
			helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
	            public void onIabSetupFinished(IabResult result) {
	                Log.d(TAG, "Setup finished.");
	
	                // On failure it logs and stops without querying inventory, so the flags keep
	                // their current values.
	                if (!result.isSuccess()) {
	                    // Oh no, there was a problem.
	                    complain("Problem setting up in-app billing: " + result);
	                    return;
	                }
	
	                // Have we been disposed of in the meantime? If so, quit.
	                if (helper == null) return;
	
	                // IAB is fully set up. Now, let's get an inventory of stuff we own.
	                try {
	                	Log.d(TAG, "Setup successful. Querying inventory.");
	                	helper.queryInventoryAsync(mGotInventoryListener);
	                } catch (IllegalStateException e) {
	                	// Clears the pending state and retries once; a second
	                	// IllegalStateException propagates out of the setup callback.
	                	helper.flagEndAsync();
	                	helper.queryInventoryAsync(mGotInventoryListener);
	                }
	            }
	        });
		}
	}
	
	private static boolean verifyDeveloperPayload (Purchase p) {
		// The payload is read but not checked; every purchase is accepted.
		p.getDeveloperPayload();
		
		return true;
	}
	
	private static void alert (@SuppressWarnings("unused") String message) { /* TODO: Toast or dialog here */ }

	/**
	 * Logs at error level, then forwards the message with an "Error: " prefix to alert.
	 */
	private static void complain (String message) {
		Log.e (TAG, message);
		alert("Error: " + message);
	}
}
