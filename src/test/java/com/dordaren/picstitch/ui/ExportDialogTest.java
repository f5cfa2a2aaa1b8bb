/*
 * A parameterized test with one run per row of targets(). Each row gives a dialog button, the
 * expected intent action, the package or component class, the MIME type and the longest side of
 * the delivered image. setUp builds a Host activity and a 1200x900 red bitmap, sets the default
 * SMS package and installs launcher activities for the share apps. The test clicks the button and
 * then takes one of two paths. Either it waits for the album toast and decodes the saved file, or
 * it waits for the started intent, unwraps a chooser, checks the intent and decodes its stream.
 * Finally it waits for the loading dialog to close and checks the image size and centre colour.
 */
package com.dordaren.picstitch.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.os.Environment;

import com.dordaren.picstitch.CollageBaseActivity;
import com.dordaren.picstitch.R;
import com.dordaren.picstitch.dropbox.DropboxActivity;
import com.dordaren.picstitch.layoutmanagement.LayoutFormer;
import com.dordaren.picstitch.path.PathActivitySendData;
import com.dordaren.picstitch.tumblr.TumblrActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;

/**
 * Each target of the export dialog, clicked with a collage image, hands that image on: the intent
 * it starts (app, chooser or the project's own screen) carries the saved photo, or the gallery
 * receives it.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ExportDialogTest {

    /**
     * name = "{0}" labels each run with the row's first column, which is used only for that label.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> targets() {
        // A null action means the target is one of the project's screens, checked by class name. A
        // null package means the intent must carry no package. The photo album row, with both
        // null, takes the file branch of the test.
        return Arrays.asList(new Object[][]{
                // button, action, package or screen, type, longest side of the shared image
                {"instagram", R.id.export_button_instagram, Intent.ACTION_SEND, "com.instagram.android", "image/*", 1200},
                {"facebook", R.id.export_button_facebook, Intent.ACTION_SEND, "com.facebook.katana", "image/*", 1200},
                {"messenger", R.id.export_button_fbmessenger, Intent.ACTION_SEND, "com.facebook.orca", "image/*", 1200},
                {"pinterest", R.id.export_button_pinterest, Intent.ACTION_SEND, "com.pinterest", "image/*", 1200},
                {"flickr", R.id.export_button_flickr, Intent.ACTION_SEND, "com.yahoo.mobile.client.android.flickr", "image/*", 1200},
                {"twitter", R.id.export_button_twitter, Intent.ACTION_SEND, "com.twitter.android", "image/*", 600},
                {"whatsapp", R.id.export_button_whatsapp, Intent.ACTION_SEND, "com.whatsapp", "image/*", 600},
                {"email", R.id.export_button_email, Intent.ACTION_SEND, null, "message/rfc822", 1200},
                {"open in", R.id.export_button_open_in, Intent.ACTION_SEND, null, "image/*", 1200},
                {"sms", R.id.export_button_sms, Intent.ACTION_SEND, "com.example.sms", "image/jpeg", 1200},
                {"tumblr", R.id.export_button_tumblr, null, TumblrActivity.class.getName(), null, 1200},
                {"dropbox", R.id.export_button_dropbox, null, DropboxActivity.class.getName(), null, 1200},
                {"path", R.id.export_button_path, null, PathActivitySendData.class.getName(), null, 1200},
                {"photo album", R.id.export_button_photo_album, null, null, null, 1200},
        });
    }

    private final int buttonId;
    private final String action;
    private final String target;
    private final String type;
    private final int longestSide;

    /**
     * name is not stored; it exists only to absorb the label column.
     */
    public ExportDialogTest(String name, int buttonId, String action, String target, String type, int longestSide) {
        this.buttonId = buttonId;
        this.action = action;
        this.target = target;
        this.type = type;
        this.longestSide = longestSide;
    }

    /** The collage editor's base, which the dialog's loading indicator goes through. */
    public static class Host extends CollageBaseActivity {
        /**
         * getLayoutFormer gives null and the other overrides are empty, so the dialog gets an
         * activity without any collage layout behind it.
         */
        @Override
        public LayoutFormer getLayoutFormer() {
            return null;
        }

        @Override
        public void imagePlacementChanged(TouchImageView view) {
        }

        @Override
        public void dropOnCell(TouchImageView target, Object dragged) {
        }

        @Override
        public void onClick(View v) {
        }
    }

    private Host activity;
    private Bitmap collage;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Host.class).setup().get();
        // A solid red 1200x900 image: rows expecting 1200 get it unscaled, and rows expecting 600
        // get a half-size 600x450 copy. The red fill lets the centre-pixel check tell a real copy
        // from a blank image.
        collage = Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888);
        collage.eraseColor(Color.RED);
        // Makes com.example.sms the default SMS app, matching the package expected by the sms row.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.example.sms");
        // Installs every package named in the share rows, so those buttons share instead of
        // opening a store page.
        for (String pkg : new String[]{"com.instagram.android", "com.facebook.katana", "com.facebook.orca",
                "com.pinterest", "com.yahoo.mobile.client.android.flickr", "com.twitter.android", "com.whatsapp"}) {
            installApp(pkg);
        }
    }

    /**
     * Registers pkg + ".Main" with a MAIN/LAUNCHER filter in the shadow package manager.
     * addActivityIfNotPresent lets the rules test call this for a package more than once.
     */
    static void installApp(String pkg) {
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    /**
     * The bitmap is set before show, and the caller receives the shown dialog so it can click its
     * buttons.
     */
    static ExportDialog showDialog(android.app.Activity activity, Bitmap bmp) {
        ExportDialog dialog = new ExportDialog(activity);
        dialog.setBitmap(bmp);
        dialog.show();
        return dialog;
    }

    /** Runs the main looper until the export thread has started an activity, or 5 s pass. */
    static Intent awaitStarted(android.app.Activity activity) throws InterruptedException {
        // Up to 500 rounds of idle, check and 10 ms sleep, about 5 s. It returns null on timeout,
        // which callers turn into a failure with assertNotNull.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivity removes the intent it returns, so each started activity is
            // seen only once.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(10);
        }
        return null;
    }

    @Test
    public void targetReceivesTheCollage() throws Exception {

        ExportDialog dialog = showDialog(activity, collage);
        dialog.findViewById(buttonId).performClick();
        // The dialog is closed by the click itself, before the export result arrives.
        assertTrue(!dialog.isShowing());

        Bitmap received;
        if (target == null && action == null) {
            // The photo album: a file in Pictures/PicStitch.
            File album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "PicStitch");
            String saved = activity.getString(R.string.saved_to_album);
            // Stops on the matching toast or after about 5 s; a timeout is not asserted here and
            // shows up as a failure while reading the folder below.
            for (int i = 0; i < 500 && !saved.equals(ShadowToast.getTextOfLatestToast()); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Decodes the first file listed; listFiles gives no order, so this relies on the album
            // folder holding a single file.
            received = BitmapFactory.decodeFile(album.listFiles()[0].getPath());
        } else {
            Intent intent = awaitStarted(activity);
            assertNotNull(intent);
            // When the dialog starts a chooser, the real share intent is the chooser's
            // EXTRA_INTENT, and that is what gets checked.
            if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
                intent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            }
            assertEquals(action, intent.getAction());
            assertEquals(type, intent.getType());
            // Screens of the app are matched by component class, share targets by package.
            if (action == null) {
                assertEquals(target, intent.getComponent().getClassName());
            } else {
                assertEquals(target, intent.getPackage());
            }
            Uri stream = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            received = BitmapFactory.decodeFile(stream.getPath());
        }
        // No dialog is left up: the editor's loading indicator shown for the export is closed again.
        Dialog loading = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 500 && loading.isShowing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(loading.isShowing());
        assertNotNull(received);
        // The longest side is max(1200, 900) = 1200 for unscaled rows and max(600, 450) = 600 for
        // downscaled ones.
        assertEquals(longestSide, Math.max(received.getWidth(), received.getHeight()));
        int pixel = received.getPixel(received.getWidth() / 2, received.getHeight() / 2);
        // The loose thresholds tolerate small colour shifts from lossy encoding while still
        // rejecting a blank or wrong image.
        assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) < 60);
    }
}
