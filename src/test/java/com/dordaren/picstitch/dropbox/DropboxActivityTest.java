/*
 * Drives the Dropbox upload screens end to end, with the Dropbox API rooted in a temporary local
 * folder through a system property. One test signs in, opens the folder picker, picks the only
 * folder and uploads a PNG into it. The other starts with a saved token and no image, then expects
 * a failure toast and an empty folder. Screens started for a result are built by hand and their
 * results passed back. Background work is waited for by polling while the main looper is idled.
 */
package com.dordaren.picstitch.dropbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.dordaren.picstitch.R;
import com.dropbox.client2.DropboxAPI;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * Dropbox upload through the Dropbox stand-in (a folder on this machine): sign in, pick a folder,
 * upload the collage into it.
 */
@RunWith(RobolectricTestRunner.class)
public class DropboxActivityTest {

    @After
    public void tearDown() {
        // Clears the root setting so a later test does not reach this test's temporary folder.
        System.clearProperty(DropboxAPI.ROOT_SETTING);
    }

    /**
     * Polls the condition up to 500 times, 10 ms apart, about five seconds in all. Each round
     * idles the main looper so that results posted from background work get handled. The final
     * assert fails the test if the condition never held.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void signsInPicksAFolderAndUploadsTheCollage() throws Exception {
        File account = Files.createTempDirectory("dropbox").toFile();
        new File(account, "Photos").mkdirs();
        // With the root at this folder, the saved token is expected to be the folder's absolute
        // path, as asserted below.
        System.setProperty(DropboxAPI.ROOT_SETTING, account.getPath());

        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "collage.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent start = new Intent(RuntimeEnvironment.getApplication(), DropboxActivity.class)
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo));
        ActivityController<DropboxActivity> controller = Robolectric.buildActivity(DropboxActivity.class, start).setup();
        DropboxActivity activity = controller.get();

        // Back from the sign-in: the token is kept and the form shows.
        controller.pause().resume();
        assertEquals(account.getAbsolutePath(), activity.getSharedPreferences("picstitch_dropbox_pref", 0)
                .getString("picstitch_dropbox-accesstoken", null));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dropbox_main_layout).getVisibility());

        // The folder screen lists the folders of the root; picking one returns its path.
        activity.findViewById(R.id.select_dropbox_folder).performClick();
        // Robolectric does not start the next activity itself, so the picker intent is taken from
        // the shadow and the picker is built from it below. It opens at the root, "/".
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("/", pick.getStringExtra("current_folder"));
        DropboxActivityFolders folders = Robolectric.buildActivity(DropboxActivityFolders.class, pick).setup().get();
        ListView list = folders.findViewById(R.id.list_dropbox_folders);
        // The folder list fills in the background, and only Photos was created under the root, so
        // exactly one row is expected.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Photos", ((Button) row.findViewById(R.id.label_dropbox_name_folder)).getText().toString());
        row.findViewById(R.id.label_dropbox_name_folder).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(folders).getResultCode());
        // Hands the picker's result back to the upload screen as if the picker had closed.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, shadowOf(folders).getResultIntent());
        Button folderButton = activity.findViewById(R.id.select_dropbox_folder);
        // The button shows the picked path followed by " >".
        await(() -> folderButton.getText().toString().equals("/Photos >"));

        activity.findViewById(R.id.dropboxLayoutButtonSubmit).performClick();
        File photos = new File(account, "Photos");
        // Finishing marks the end of the upload, so the folder is checked only after it.
        await(() -> activity.isFinishing());
        File[] uploaded = photos.listFiles();
        assertEquals(1, uploaded.length);
        // Names are picstitch- followed by digits and .png, so the test matches a pattern rather
        // than a fixed name.
        assertTrue(uploaded[0].getName().matches("picstitch-\\d+\\.png"));
        Bitmap received = BitmapFactory.decodeFile(uploaded[0].getPath());
        // A width of 300 shows the uploaded bytes decode to the bitmap written above.
        assertEquals(300, received.getWidth());
    }

    @Test
    public void aCollageThatCouldNotBeSavedFailsTheUpload() throws Exception {
        File account = Files.createTempDirectory("dropbox").toFile();
        System.setProperty(DropboxAPI.ROOT_SETTING, account.getPath());
        // A token saved in advance lets the screen skip the sign-in step.
        RuntimeEnvironment.getApplication().getSharedPreferences("picstitch_dropbox_pref", 0).edit()
                .putString("picstitch_dropbox-accesstoken", account.getAbsolutePath()).commit();
        // The export hands on no image when its temporary file cannot be written.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), DropboxActivity.class)
                .putExtra(Intent.EXTRA_STREAM, (Uri) null);
        DropboxActivity activity = Robolectric.buildActivity(DropboxActivity.class, start).setup().get();

        activity.findViewById(R.id.dropboxLayoutButtonSubmit).performClick();
        await(() -> activity.isFinishing());
        // One more idle, so any toast still queued on the main looper is shown before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.upload_failed), ShadowToast.getTextOfLatestToast());
        // The root stays empty, so the failed upload left no file behind.
        assertEquals(0, account.list().length);
    }
}
