package com.dordaren.picstitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dordaren.picstitch.utils.AppUtils;
import com.torverel.agegate.android.AgeGateFragment;
import com.torverel.agegate.android.MM_AgeGateHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

/** The home screen's start: the age gate first, then the email popup tied to sessions. */
@RunWith(RobolectricTestRunner.class)
public class StartPopupsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Robolectric does not start manifest providers; the trending popup's Picasso.get() needs this one.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
    }

    private static ListLayoutActivity start() {
        ListLayoutActivity home = Robolectric.buildActivity(ListLayoutActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return home;
    }

    private static AgeGateFragment ageGate(FragmentActivity home) {
        return (AgeGateFragment) home.getSupportFragmentManager().findFragmentByTag("age_gate");
    }

    private static Fragment emailPopup(FragmentActivity home) {
        return home.getSupportFragmentManager().findFragmentByTag("EmailCollectionDialogFragment");
    }

    /** Picks a birth date `years` (and 40 days) ago and confirms, as a user does. */
    static void enterAge(FragmentActivity home, int years) {
        Calendar birth = Calendar.getInstance();
        birth.add(Calendar.YEAR, -years);
        birth.add(Calendar.DAY_OF_YEAR, -40);
        AgeGateFragment gate = ageGate(home);
        gate.datePicker.updateDate(birth.get(Calendar.YEAR), birth.get(Calendar.MONTH), birth.get(Calendar.DAY_OF_MONTH));
        gate.buttonConfirm.performClick();
        ShadowLooper.idleMainLooper();
    }

    private void launchesBefore(long count) {
        app.getSharedPreferences("com.torverel.ivorysdk.core.persistent", Context.MODE_PRIVATE).edit()
                .putLong("APPLICATION_LaunchCount", count).commit();
    }

    @Test
    public void theAgeGateComesFirstThenTheSessionPopupAndOncePassedItStaysAway() {
        launchesBefore(4); // this start is the 5th session, one the email popup is tied to
        ListLayoutActivity home = start();
        assertNotNull(ageGate(home).requireDialog().findViewById(R.id.textAppName)); // the app's own layout
        assertNull(emailPopup(home));
        enterAge(home, 30);
        assertNull(ageGate(home));
        assertNotNull(emailPopup(home));
        assertNull(ageGate(start()));
    }

    @Test
    public void aChildIsLockedAtEveryStart() {
        enterAge(start(), 9);
        AgeGateFragment later = ageGate(start());
        assertNull(later.datePicker); // fragment_age_gate_locked
        assertEquals("Sorry, PicStitch is not available to you", later.textTitle.getText().toString());
    }

    @Test
    public void theSessionPopupShowsOnItsSessionOnlyAndNeverToPremium() {
        MM_AgeGateHelper.INSTANCE.setAgeValid(app, true); // passed on an earlier start
        launchesBefore(3);
        assertNull(emailPopup(start())); // the 4th session
        AppUtils.setLayoutPurchase(app, true);
        launchesBefore(10);
        assertNull(emailPopup(start()));
    }
}
