/*
 * Checks that the ad banner shows for a free user and goes away once the layout purchase is
 * recorded.
 */
package com.dordaren.picstitch.ads;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;

import com.dordaren.reusable.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdBannerContainerViewTest {
    @Test
    public void premiumHidesTheBanner() {
        Application app = RuntimeEnvironment.getApplication();
        AdBannerContainerView banner = new AdBannerContainerView(app);
        assertEquals(View.VISIBLE, banner.getVisibility());

        AppUtils.setLayoutPurchase(app, true);
        // The flag is set first, and visibility is checked only after invalidateAd, the call that
        // makes the banner act on it.
        banner.invalidateAd();

        assertEquals(View.GONE, banner.getVisibility());
    }
}
