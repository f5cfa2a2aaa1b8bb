package com.dordaren.picstitch.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;

import com.dordaren.picstitch.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * What the export dialog refuses: a cancel, a target app that is missing, a connection that is
 * missing.
 */
@RunWith(RobolectricTestRunner.class)
public class ExportDialogRulesTest {

    private ExportDialogTest.Host activity;
    private Bitmap collage;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(ExportDialogTest.Host.class).setup().get();
        collage = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void cancelAfterAnExportExportsNothing() throws Exception {
        ExportDialog dialog = ExportDialogTest.showDialog(activity, collage);
        dialog.findViewById(R.id.export_button_email).performClick();
        assertNotNull(ExportDialogTest.awaitStarted(activity));

        dialog.show();
        dialog.findViewById(R.id.export_button_cancel).performClick();
        Thread.sleep(200);
        assertNull(ExportDialogTest.awaitStarted(activity));
    }

    @Test
    public void missingAppOpensItsStorePageAndSharesNothing() throws Exception {
        ExportDialog dialog = ExportDialogTest.showDialog(activity, collage);
        dialog.findViewById(R.id.export_button_instagram).performClick();

        Intent store = ExportDialogTest.awaitStarted(activity);
        assertEquals("market://details?id=com.instagram.android", store.getDataString());
        Thread.sleep(200);
        assertNull(ExportDialogTest.awaitStarted(activity));
    }

    @Test
    public void offlineTargetThatNeedsTheNetworkExportsNothing() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);

        ExportDialog dialog = ExportDialogTest.showDialog(activity, collage);
        dialog.findViewById(R.id.export_button_dropbox).performClick();
        Thread.sleep(200);
        assertNull(ExportDialogTest.awaitStarted(activity));
    }
}
