/*
 * Runs the settings screen against a local test server and checks what its preferences do. Every
 * test builds the activity through open(), which starts a fresh server, points UrlsProvider at it
 * and initializes TrumpetHelper before setting up the activity, and tearDown shuts that server
 * down after each test. Tests find preferences by key in the fragment hosted in the content
 * container, then click them or check whether they are visible.
 */
package com.dordaren.picstitch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.ListView;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dordaren.picstitch.trumpet.TrumpetHelper;
import com.dordaren.picstitch.ui.ExportDialog;
import com.dordaren.picstitch.ui.ExportDialogTest;
import com.dordaren.picstitch.ui.TrumpetCarouselPreference;
import com.dordaren.reusable.utils.AppUtils;
import com.torverel.trumpet.TrumpetTestServer;
import com.torverel.trumpet.data.UrlsProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;

@RunWith(RobolectricTestRunner.class)
public class PicStitchPreferencesTest {
    /**
     * Assigned only in open(), which every test calls, so tearDown has a server to shut down.
     */
    private TrumpetTestServer server;

    @After
    public void tearDown() {
        server.shutdown();
    }

    /**
     * The server URL is set before the helper is initialized and before the activity is built, so
     * both steps already have the URL to use.
     */
    private PicStitchPreferences open() throws Exception {
        server = new TrumpetTestServer();
        UrlsProvider.INSTANCE.setServer(server.url());
        TrumpetHelper.initialize(RuntimeEnvironment.getApplication());
        return Robolectric.buildActivity(PicStitchPreferences.class).setup().get();
    }

    /**
     * Looks the fragment up by the content container id; the cast fails if some other kind of
     * fragment sits there.
     */
    private static PreferenceFragmentCompat fragment(PicStitchPreferences activity) {
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void opensWithTheTrumpetCarousel() throws Exception {
        PicStitchPreferences activity = open();
        // Runs pending main-thread tasks so the preference screen is filled in before it is
        // searched.
        shadowOf(Looper.getMainLooper()).idle();

        TrumpetCarouselPreference carousel = fragment(activity).findPreference("trumpet_carousel");
        // The carousel creates its view and loads its list asynchronously, so the test waits for
        // the view first and then for three items from the test server.
        TrumpetTestServer.waitFor(() -> carousel.getTrumpetCarouselView() != null);
        RecyclerView list = carousel.getTrumpetCarouselView().findViewById(com.torverel.mm_trumpet.R.id.recyclerView);
        TrumpetTestServer.waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertTrue(fragment(activity).findPreference("upgrade").isVisible());
    }

    @Test
    public void contactUsWritesToSupportWithTheMetadataFile() throws Exception {
        PicStitchPreferences activity = open();

        fragment(activity).findPreference("contact_us").performClick();
        TrumpetTestServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        // The started intent wraps the email intent in EXTRA_INTENT, as a chooser does, so the
        // email's extras are read from the nested intent.
        Intent email = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"support@publisher.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // Exactly one attachment stream is expected: the metadata file.
        assertEquals(1, email.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    @Test
    public void theChosenExportFormatIsTheFormatOfAnExport() throws Exception {
        PicStitchPreferences activity = open();
        // Choosing index 1 in the format dialog stores the setting that the export below has to
        // follow.
        fragment(activity).findPreference("imageExportFormat").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView formats = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        formats.performItemClick(formats.getChildAt(1), 1, 1);

        // The export dialog runs in a separate host activity, so the chosen format can reach it
        // only through what the settings screen stored.
        ExportDialogTest.Host editor = Robolectric.buildActivity(ExportDialogTest.Host.class).setup().get();
        ExportDialog export = new ExportDialog(editor);
        export.setBitmap(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        export.show();
        export.findViewById(R.id.export_button_photo_album).performClick();
        // The export is expected to land in Pictures/PicStitch, and listFiles()[0] takes the first
        // file found there.
        File album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "PicStitch");
        // Saving happens asynchronously, and the saved-to-album toast shows that it has finished.
        TrumpetTestServer.waitFor(() -> editor.getString(R.string.saved_to_album).equals(ShadowToast.getTextOfLatestToast()));
        File saved = album.listFiles()[0];
        assertTrue(saved.getName().endsWith(".jpg"));
        // A JPEG stream begins with the byte 0xFF, so this checks the file's content as well as
        // its extension.
        assertEquals(0xFF, new FileInputStream(saved).read());
    }

    @Test
    public void premiumHidesTheUpgradeButton() throws Exception {
        // The purchase flag is set before open(), so the screen is built with premium already
        // active.
        AppUtils.setLayoutPurchase(RuntimeEnvironment.getApplication(), true);
        PicStitchPreferences activity = open();

        assertFalse(fragment(activity).findPreference("upgrade").isVisible());
    }
}
