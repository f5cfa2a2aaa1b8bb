/*
 * Checks the picker's online sources: a Dropbox folder read from the directory named by the
 * picstitch.dropbox.dir property, a Facebook sign-in that is cancelled, and a Picasa sign-in that
 * first needs the accounts permission and then an account. setUp opens a PickerActivity on the
 * device source, select() moves the source spinner, and waitUntil from PickerActivityTest waits
 * out each asynchronous step. Failed sign-ins are expected to return the picker to the device
 * albums with a toast.
 */
package com.dordaren.picstitch;

import static com.dordaren.picstitch.PickerActivityTest.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.widget.GridView;

import com.dordaren.picstitch.model.ImageFolder;
import com.dordaren.picstitch.ui.FolderAdapterTab;
import com.dordaren.picstitch.ui.FragmentLoadImage;
import com.dordaren.picstitch.ui.ImageAdapterTab;
import com.dordaren.picstitch.utils.Constants;
import com.facebook.FacebookActivity;
import com.facebook.internal.FacebookInitProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** The picker's online sources, each through its stand-in or the served SDK with no service behind it. */
@RunWith(RobolectricTestRunner.class)
public class PickerSourcesTest {
    /**
     * Gives each test a fresh folder that is deleted afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    /**
     * Kept so the Dropbox test can pause and resume the activity.
     */
    private ActivityController<PickerActivity> controller;
    private PickerActivity picker;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        FragmentLoadImage.currentType = Constants.GrabberType.DEVICE;
        controller = Robolectric.buildActivity(PickerActivity.class, new Intent(app, PickerActivity.class)).setup();
        picker = controller.get();
    }

    @After
    public void tearDown() {
        // The property is process-wide, so it is cleared so that later tests do not read this
        // test's folder.
        System.clearProperty("picstitch.dropbox.dir");
    }

    @Test
    public void picksAPhotoFromTheDropboxFolder() throws Exception {
        // The tree holds one PNG under Trip and a text file at the root; the test expects only
        // Trip, with one image, to be listed.
        File root = tmp.newFolder("Dropbox");
        new File(root, "Trip").mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(root, "Trip/a.png"))) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Files.write(new File(root, "notes.txt").toPath(), "not a photo".getBytes());
        // Points the Dropbox source at the temporary folder.
        System.setProperty("picstitch.dropbox.dir", root.getPath());

        select(Constants.GrabberType.DROPBOX);
        // The sign-in page opens; coming back from it finishes the sign-in.
        waitUntil(() -> {
            // Each poll pauses and resumes the activity, as coming back from the sign-in page
            // does, until the folder list has loaded.
            controller.pause().resume();
            return grid().getAdapter() instanceof FolderAdapterTab && ((FolderAdapterTab) grid().getAdapter()).folders.size() == 1;
        });
        ImageFolder trip = ((FolderAdapterTab) grid().getAdapter()).folders.get(0);
        assertEquals("Trip", trip.name);
        // The thumbnail is addressed with the dropbox: scheme and the path relative to the root.
        assertEquals("dropbox:/Trip/a.png", trip.thumbnailUrl);

        click(0);
        waitUntil(() -> grid().getAdapter() instanceof ImageAdapterTab && grid().getAdapter().getCount() == 1);
        click(0);
        waitUntil(picker::isFinishing);
        // The picked photo is copied into the app's files directory under the folder name joined
        // to the file name, "Trip" + "a.png", and the copy must match the original byte for byte.
        File copy = new File(app.getFilesDir(), "Tripa.png");
        assertEquals("file://" + copy.getPath(), shadowOf(picker).getResultIntent().getStringExtra("SOURCEURL"));
        assertArrayEquals(Files.readAllBytes(new File(root, "Trip/a.png").toPath()), Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void cancelledFacebookSignInGoesBackToTheAlbums() {
        // On a device the system runs the manifest's Facebook init provider at start.
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        select(Constants.GrabberType.FACEBOOK);
        // The login activity is started for a result asynchronously, so the test waits until it
        // has been started.
        waitUntil(() -> shadowOf(picker).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult login = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), login.intent.getComponent().getClassName());

        // Cancelling sign-in sends the picker back to the device source, with the
        // facebook_loginfail toast.
        shadowOf(picker).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        waitUntil(() -> FragmentLoadImage.currentType == Constants.GrabberType.DEVICE);
        assertEquals(app.getString(R.string.facebook_loginfail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void picasaAsksForTheAccountsPermissionThenAnAccount() {
        select(Constants.GrabberType.PICASA);
        waitUntil(() -> shadowOf(picker).getLastRequestedPermission() != null);
        // The request code is checked here and reused in the simulated result below.
        assertEquals(5356, shadowOf(picker).getLastRequestedPermission().requestCode);
        // A denial shows the no_storage_permission toast and puts both the spinner and the static
        // currentType back on the device source.
        picker.onRequestPermissionsResult(5356, new String[]{Manifest.permission.GET_ACCOUNTS}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.no_storage_permission), ShadowToast.getTextOfLatestToast());
        assertEquals(Constants.GrabberType.DEVICE.ordinal(), picker.grabberSpinner.getSelectedItemPosition());
        assertEquals(Constants.GrabberType.DEVICE, FragmentLoadImage.currentType);

        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        // Takes the pending permission request off the queue so the next peek sees the account
        // chooser.
        shadowOf(picker).getNextStartedActivityForResult(); // the system's permission dialog
        select(Constants.GrabberType.PICASA);
        waitUntil(() -> shadowOf(picker).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult chooser = shadowOf(picker).getNextStartedActivityForResult();
        // With the permission granted, the Picasa source asks for an account through the account
        // chooser action.
        assertEquals("com.google.android.gms.common.account.CHOOSE_ACCOUNT", chooser.intent.getAction());

        // No account is chosen: the sign-in fails and the picker goes back to the albums.
        shadowOf(picker).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        waitUntil(() -> FragmentLoadImage.currentType == Constants.GrabberType.DEVICE);
        assertEquals(app.getString(R.string.loginfail), ShadowToast.getTextOfLatestToast());
    }

    private void select(Constants.GrabberType type) {
        // Spinner positions follow the GrabberType order, so the ordinal selects that source.
        picker.grabberSpinner.setSelection(type.ordinal());
        waitUntil(() -> true);
    }

    private GridView grid() {
        return (GridView) picker.findViewById(R.id.PhoneImageGrid);
    }

    /**
     * Same click as in PickerActivityTest: it builds the item view and uses the position as the
     * id.
     */
    private void click(int position) {
        GridView grid = grid();
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }
}
