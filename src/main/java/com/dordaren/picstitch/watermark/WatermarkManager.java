package com.dordaren.picstitch.watermark;

import android.content.Context;

import com.dordaren.picstitch.utils.AppUtils;

/**
 * The watermark goes on a free user's work; premium removes it.
 */
public class WatermarkManager {

    /**
     * @param ignorePremium true to ask whether the app has a watermark at all (the upgrade screen
     *                      lists its removal), false for whether this user's work gets one.
     */
    public static boolean canShowWatermark(Context context, boolean ignorePremium) {
        return ignorePremium || !AppUtils.getLayoutPurchase(context);
    }
}
