/*
 * Checks when the trending popup is due and what it shows, with the launch count written straight
 * into shared preferences. The first test steps the count and records a display in between. The
 * second shows the popup with the purchase flag on and follows its button to the collage editor.
 */
package com.dordaren.picstitch.trending;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.dordaren.picstitch.CollageActivity;
import com.dordaren.picstitch.R;
import com.dordaren.reusable.remoteconfig.RemoteConfig;
import com.dordaren.reusable.utils.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrendingPopupHelperTest {
    private AppCompatActivity activity;

    @Before
    public void setUp() {
        // Robolectric does not start manifest providers; Picasso.get() takes its context from this one.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Sets up the remote config before any test reads from it.
        RemoteConfig.init();
    }

    private void launches(long count) {
        // Writes the count under this file and key, and commits at once so the very next check
        // sees it.
        activity.getSharedPreferences("com.torverel.ivorysdk.core.persistent", Context.MODE_PRIVATE)
                .edit().putLong("APPLICATION_LaunchCount", count).commit();
    }

    @Test
    public void showsFromTheSecondSessionThenEveryThresholdSessions() {
        launches(1);
        assertFalse(TrendingPopupHelper.shouldDisplayTrendingPopup(activity));
        launches(2);
        assertTrue(TrendingPopupHelper.shouldDisplayTrendingPopup(activity));

        // Records the display at launch 2. With these asserts the next showing falls at launch 5,
        // three launches later, and not at 4.
        TrendingPopupHelper.onTrendingPopupDisplayed(activity);
        launches(4);
        assertFalse(TrendingPopupHelper.shouldDisplayTrendingPopup(activity));
        launches(5);
        assertTrue(TrendingPopupHelper.shouldDisplayTrendingPopup(activity));
    }

    @Test
    public void popupShowsTheConfigAndItsButtonOpensTheLayout() {
        launches(2);
        AppUtils.setLayoutPurchase(activity, true);
        TrendingPopupHelper.showTrendingPopup(activity);
        // Idles so the dialog fragment's transaction runs before it is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();

        DialogFragment popup = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("TrendingPopup");
        assertEquals("Trending now", ((TextView) popup.requireView().findViewById(R.id.title)).getText().toString());
        popup.requireView().findViewById(R.id.button).performClick();

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(CollageActivity.class.getName(), opened.getComponent().getClassName());
        // The button opens CollageActivity for layout 12; -1 is only the default for a missing
        // extra.
        assertEquals(12, opened.getIntExtra("layoutId", -1));
    }
}
