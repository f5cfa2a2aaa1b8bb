package com.dordaren.picstitch.ads;

import android.content.Context;

import com.dordaren.reusable.utils.AppUtils;

/**
 * Whether this user sees ads. Premium hides them: the store's subscription (kept by BillingManager
 * as the layout purchase) or Play Pass.
 */
public class AdsManager {

    public static boolean canShowAds(Context context) {
        return !(AppUtils.getLayoutPurchase(context) || AppUtils.isPlayPass(context) || AppUtils.isForcePlayPass(context));
    }
}
