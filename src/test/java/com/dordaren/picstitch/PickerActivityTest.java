/*
 * Drives PickerActivity over a fake media store that holds four photos in two folders, Trip and
 * Camera, and follows the user's path: folder grid, then image grid, then the result intent. Each
 * test grants any permissions it needs before open(), then waits through waitUntil while the
 * grid's adapter switches between FolderAdapterTab and ImageAdapterTab as folders and images load
 * in the background. The helpers grid(), folders() and click() all work on the one GridView, so
 * taps reach the same item listener a user's tap would. The camera test also goes through a
 * permission request, the capture intent and a rescan.
 */
package com.dordaren.picstitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import androidx.core.content.FileProvider;

import com.dordaren.picstitch.model.ImageFolder;
import com.dordaren.picstitch.model.ImageItem;
import com.dordaren.picstitch.ui.FolderAdapterTab;
import com.dordaren.picstitch.ui.FragmentLoadImage;
import com.dordaren.picstitch.ui.ImageAdapterTab;
import com.dordaren.picstitch.utils.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PickerActivityTest {
    /**
     * Set in setUp.
     */
    private Application app;
    /**
     * Set by open() and used by every helper.
     */
    private PickerActivity picker;

    /**
     * FileProvider keeps each authority's roots for the whole process, while each test has its own
     * folders, so they are dropped around the tests here.
     */
    @Before
    @After
    public void forgetFileProviderRoots() throws Exception {
        // sCache is FileProvider's private static map of authorities to roots, reached by
        // reflection; clearing it makes the next lookup build roots from the current test's
        // folders.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // As on a device, the public DCIM folder lies in the external storage.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        // currentType is static, so each test resets it to the device source before the picker
        // opens.
        FragmentLoadImage.currentType = Constants.GrabberType.DEVICE;
        // Registers TestMediaStore under the "media" authority, so the picker's MediaStore queries
        // read the rows put here.
        Robolectric.setupContentProvider(TestMediaStore.class, "media");
        TestMediaStore.put(app, "/sdcard/Pictures/Trip/a.jpg", 30);
        TestMediaStore.put(app, "/sdcard/Pictures/Trip/b.jpg", 20);
        TestMediaStore.put(app, "/sdcard/Pictures/Trip/c.jpg", 10);
        TestMediaStore.put(app, "/sdcard/DCIM/Camera/d.jpg", 40);
    }

    @Test
    public void picksOnePhotoFromADeviceAlbum() {
        // The permission is granted before open() because loading starts as the activity is set
        // up.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        open(new Intent());
        waitUntil(() -> folders().size() == 2);
        // Camera is listed before Trip.
        assertEquals("Camera", folders().get(0).name);
        assertEquals("Trip", folders().get(1).name);

        // Tapping a folder swaps the grid's adapter from folders to that folder's images, so the
        // next step waits for the adapter type.
        click(1);
        waitUntil(() -> grid().getAdapter() instanceof ImageAdapterTab);
        click(0);

        waitUntil(picker::isFinishing);
        ShadowActivity shadow = shadowOf(picker);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The result carries a file: URL built from the media store path, along with the flag
        // marking the photo as local.
        assertEquals("file:///sdcard/Pictures/Trip/a.jpg", shadow.getResultIntent().getStringExtra("SOURCEURL"));
        assertTrue(shadow.getResultIntent().getBooleanExtra("ISLOCAL", false));
    }

    @Test
    public void picksSeveralPhotosUpToTheLimit() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // MULTISELECT lets the picker keep a selection, and LIMIT caps it at two photos.
        open(new Intent().putExtra("MULTISELECT", true).putExtra("LIMIT", 2));
        waitUntil(() -> folders().size() == 2);
        click(1);
        waitUntil(() -> grid().getAdapter() instanceof ImageAdapterTab);

        // Selects a.jpg (position 0) and c.jpg (position 2), then waits until both are recorded.
        click(0);
        click(2);
        waitUntil(() -> picker.fragmentLoadImage.selectedImages.size() == 2);
        // A third pick, b.jpg, goes over the limit: it is refused with the max_selected toast, and
        // the selection stays at two.
        click(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.max_selected), ShadowToast.getTextOfLatestToast());
        assertEquals(2, picker.fragmentLoadImage.selectedImages.size());

        // The close button finishes the picker with the selection under IMAGES, in the order the
        // photos were tapped.
        picker.findViewById(R.id.close_picker_button).performClick();
        assertTrue(picker.isFinishing());
        List<ImageItem> images = shadowOf(picker).getResultIntent().getParcelableArrayListExtra("IMAGES");
        assertEquals("file:///sdcard/Pictures/Trip/a.jpg", images.get(0).sourceUrl);
        assertEquals("file:///sdcard/Pictures/Trip/c.jpg", images.get(1).sourceUrl);
    }

    @Test
    public void withoutStoragePermissionNoAlbumShows() {
        // No permission is granted here, so loading fails: the rationale toast appears, no folder
        // is listed and the no-photos label shows.
        open(new Intent());
        waitUntil(() -> app.getString(R.string.permission_external_rationale).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, folders().size());
        assertEquals(View.VISIBLE, picker.findViewById(R.id.no_photos_label).getVisibility());
        // The failure takes down the progress dialog, which cannot be cancelled.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void takesAPhotoWithTheCameraAndPicksIt() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        open(new Intent());
        // Spinner positions follow the GrabberType order, so the ordinal selects the camera
        // source, which lists only the Camera folder.
        picker.grabberSpinner.setSelection(Constants.GrabberType.CAMERA.ordinal());
        waitUntil(() -> folders().size() == 1 && folders().get(0).name.equals("Camera"));
        click(0);
        // Two items: the camera tile at position 0 and d.jpg.
        waitUntil(() -> grid().getAdapter() instanceof ImageAdapterTab && grid().getAdapter().getCount() == 2);

        // The camera tile asks for the camera permission; a refusal only tells the user.
        click(0);
        waitUntil(() -> shadowOf(picker).getLastRequestedPermission() != null);
        // The request code is checked here and reused in the simulated permission results below.
        assertEquals(5355, shadowOf(picker).getLastRequestedPermission().requestCode);
        // The callback is called directly with a denial, standing in for the system dialog.
        picker.onRequestPermissionsResult(5355, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.no_storage_permission), ShadowToast.getTextOfLatestToast());

        // The permission is granted first so the callback's grant matches the app's real
        // permission state, and then the capture intent starts for a result.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        picker.onRequestPermissionsResult(5355, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult camera = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera app, another app, is handed a content URI with leave to write its shot
        // there, and the media scanner files the shot.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        assertTrue((camera.intent.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
        // The shot is written through the content URI into DCIM/Camera under the URI's last path
        // segment, then added to TestMediaStore so the rescan finds it.
        File shot = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/" + output.getLastPathSegment());
        shot.getParentFile().mkdirs();
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            out.write(new byte[]{1, 2, 3});
        }
        TestMediaStore.put(app, shot.getPath(), 50);
        shadowOf(picker).receiveResult(camera.intent, Activity.RESULT_OK, null);

        // After the result the grid reloads with three items, and the new shot sits at position 1,
        // right after the camera tile.
        waitUntil(() -> grid().getAdapter().getCount() == 3);
        assertEquals(shot.getPath(), ((ImageItem) grid().getAdapter().getItem(1)).path);
        click(1);
        waitUntil(picker::isFinishing);
        assertEquals("file://" + shot.getPath(), shadowOf(picker).getResultIntent().getStringExtra("SOURCEURL"));
    }

    /**
     * The class is set on the caller's intent so its extras reach the picker.
     */
    private void open(Intent intent) {
        intent.setClass(app, PickerActivity.class);
        ActivityController<PickerActivity> controller = Robolectric.buildActivity(PickerActivity.class, intent).setup();
        picker = controller.get();
    }

    private GridView grid() {
        return (GridView) picker.findViewById(R.id.PhoneImageGrid);
    }

    /**
     * Returns an empty list whenever the grid is not showing folders, including when it has no
     * adapter yet.
     */
    private List<ImageFolder> folders() {
        return grid().getAdapter() instanceof FolderAdapterTab ? ((FolderAdapterTab) grid().getAdapter()).folders : new ArrayList<>();
    }

    /**
     * Builds the item view from the adapter and clicks it with position and id both set to the
     * position, which is enough for the item listener.
     */
    private void click(int position) {
        GridView grid = grid();
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    /**
     * Polls every 10 ms for up to 30 seconds and idles the main looper on each pass, so background
     * results posted to the main thread get delivered; it fails with "timed out" after that, and
     * an interrupt is rethrown unchecked.
     */
    static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
