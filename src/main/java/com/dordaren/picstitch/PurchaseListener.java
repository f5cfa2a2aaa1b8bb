package com.dordaren.picstitch;

/**
 * Simple interface defining purchase events. UI Activities should implement this when they want to
 * be notified about purchase states.
 */
public interface PurchaseListener {
	/**
	 * Called when a product has been successfully purchased.
	 * @param product_id the id of the product that was purchased.
	 */
	public void onPurchaseSuccessful(String product_id);

	/**
	 * Called when Layout items have been updated.
	 */
	public void onLayoutsUpdated();
}
