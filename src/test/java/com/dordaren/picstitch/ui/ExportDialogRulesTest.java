/*
 * Checks the export dialog's refusals using ExportDialogTest's Host activity and its helpers
 * installApp, showDialog and awaitStarted. Each test shows a dialog holding a 400x300 bitmap and
 * clicks a button. It then uses awaitStarted for a start that must happen and assertNothingStarted
 * to check that the export thread launched nothing further. CollageAspect's ratio is set through a
 * static call, so the Walgreens test sets it to 1x1 at the end.
 */
package com.dordaren.picstitch.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;

import com.dordaren.picstitch.R;
import com.dordaren.picstitch.layoutmanagement.CollageAspect;
import com.dordaren.picstitch.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * What the export dialog refuses: a cancel, a target app that is missing, a connection that is
 * missing, a collage shape that does not print; and a collage already under the size limit of
 * Twitter and WhatsApp.
 */
@RunWith(RobolectricTestRunner.class)
public class ExportDialogRulesTest {

    /**
     * Host's overrides of CollageBaseActivity do nothing, which is enough for the dialog to attach
     * to it.
     */
    private ExportDialogTest.Host activity;
    private Bitmap collage;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(ExportDialogTest.Host.class).setup().get();
        // With a longest side of 400, below the 600 that the downscaled targets receive in
        // ExportDialogTest, the image is expected to be shared at its own size.
        collage = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
    }

    /** Gives an export thread time to run, then checks that it started nothing. */
    private void assertNothingStarted() throws InterruptedException {
        // An absence of starts cannot be polled for, so the export thread gets a fixed 300 ms and
        // the looper is drained before checking.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void cancelAfterAnExportExportsNothing() throws Exception {
        ExportDialog dialog = ExportDialogTest.showDialog(activity, collage);
        dialog.findViewById(R.id.export_button_email).performClick();
        // The first export's intent is consumed here, so the later check sees only what follows
        // the cancel.
        assertNotNull(ExportDialogTest.awaitStarted(activity));

        // The first click closed the dialog, so the same instance is shown again before cancel is
        // pressed.
        dialog.show();
        dialog.findViewById(R.id.export_button_cancel).performClick();
        assertNothingStarted();
    }

    @Test
    public void missingAppOpensItsStorePageAndSharesNothing() throws Exception {
        ExportDialog dialog = ExportDialogTest.showDialog(activity, collage);
        dialog.findViewById(R.id.export_button_instagram).performClick();

        // This class installs no apps, so the Instagram button opens the market page; the
        // following check proves no share intent follows it.
        Intent store = ExportDialogTest.awaitStarted(activity);
        assertEquals("market://details?id=com.instagram.android", store.getDataString());
        assertNothingStarted();
    }

    @Test
    public void offlineTargetThatNeedsTheNetworkExportsNothing() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device appear offline to anything that asks
        // ConnectivityManager.
        shadowOf(cm).setActiveNetworkInfo(null);

        ExportDialog dialog = ExportDialogTest.showDialog(activity, collage);
        dialog.findViewById(R.id.export_button_dropbox).performClick();
        assertNothingStarted();
    }

    @Test
    public void walgreensTakesPrintSizesOnly() throws Exception {
        // 3x4 is refused with the wrong-aspect alert and nothing is started; 7x5 below opens
        // WalgreensActivity.
        CollageAspect.setAspectRatio(Constants.AspectRatio.AspectRatio3x4);
        ExportDialog dialog = ExportDialogTest.showDialog(activity, collage);
        dialog.findViewById(R.id.export_button_walgreens).performClick();
        assertEquals(activity.getString(R.string.wrong_aspect_walgreens),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNothingStarted();

        CollageAspect.setAspectRatio(Constants.AspectRatio.AspectRatio7x5);
        dialog.show();
        dialog.findViewById(R.id.export_button_walgreens).performClick();
        Intent prints = ExportDialogTest.awaitStarted(activity);
        assertEquals(WalgreensActivity.class.getName(), prints.getComponent().getClassName());
        assertEquals("COL02", prints.getStringExtra("productGroupID"));
        // The ratio is static state, so it is set back to 1x1 here; if an assertion above fails,
        // this line is not reached.
        CollageAspect.setAspectRatio(Constants.AspectRatio.AspectRatio1x1);
    }

    @Test
    public void collageUnderTheLimitGoesToTwitterAndWhatsAppAtItsOwnSize() throws Exception {
        for (int button : new int[]{R.id.export_button_twitter, R.id.export_button_whatsapp}) {
            // Each pass installs only that pass's app, because this class has no setUp that
            // installs the share apps.
            ExportDialogTest.installApp(button == R.id.export_button_twitter ? "com.twitter.android" : "com.whatsapp");
            ExportDialog dialog = ExportDialogTest.showDialog(activity, collage);
            dialog.findViewById(button).performClick();
            Intent share = ExportDialogTest.awaitStarted(activity);
            assertNotNull(share);
            Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
            // Width 400 equals the original width, so the image was not resized.
            assertEquals(400, BitmapFactory.decodeFile(stream.getPath()).getWidth());
        }
    }
}
