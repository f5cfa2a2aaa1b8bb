/*
 * Runs the collage editor, project list and upgrade gating end to end under Robolectric. The
 * editor is driven through clicks, activity results and dialogs, and state is then checked through
 * the editor's layout object and saved project files. waitFor bridges work the screens finish
 * later by idling the main looper until a condition holds. The app context, its cache and files
 * directories, the purchase flag and the static aspect ratio are shared between steps. Step order
 * matters: cells must be filled before swapping or editing, and the editor must be paused before
 * the saved project can be read.
 */
package com.dordaren.picstitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dordaren.picstitch.layoutmanagement.CollageAspect;
import com.dordaren.picstitch.layoutmanagement.LayoutFormer;
import com.dordaren.picstitch.model.CollageDefinition;
import com.dordaren.picstitch.model.CollageLayoutContainer;
import com.dordaren.picstitch.model.ImageItem;
import com.dordaren.picstitch.ui.ExportDialog;
import com.dordaren.picstitch.ui.ProjectsActivity;
import com.dordaren.picstitch.ui.TouchImageView;
import com.dordaren.picstitch.utils.AppUtils;
import com.dordaren.reusable.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class CollageActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Polls for up to 10 seconds, running queued main-looper work on each round so posted
     * callbacks can change the state being checked. It fails the test with "timed out" once the
     * deadline passes and the condition is still false.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Writes a small PNG to the cache directory and returns its plain path. The width of 40 + i
     * makes each numbered photo differ in size, so a cell can be matched to the file it shows.
     * Calling it again with the same i overwrites the file and returns the same path.
     */
    private String photo(int i) throws Exception {
        File file = new File(context.getCacheDir(), "photo" + i + ".png");
        Bitmap bitmap = Bitmap.createBitmap(40 + i, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF102030 * (i + 1));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private static List<String> cellPaths(LayoutFormer former) {
        List<String> paths = new ArrayList<>();
        for (CollageLayoutContainer leaf : former.getContainerHolderList()) {
            TouchImageView view = leaf.getImageView();
            paths.add(view == null || view.isPlaceholder() ? null : view.imagePath.replace("file://", ""));
        }
        return paths;
    }

    private static File[] projects(Context context) {
        // listFiles returns null if the directory cannot be read, which is why callers check for
        // null before counting.
        return context.getFilesDir().listFiles((dir, name) -> name.startsWith(Constants.PROJECT_PREFIX) && name.endsWith(".json"));
    }

    @Test
    public void collageIsFilledStyledSavedListedAndReopened() throws Exception {
        AppUtils.setLayoutPurchase(context, true); // premium: Border, Corner, Colour and Texture open
        ActivityController<CollageActivity> controller = Robolectric.buildActivity(CollageActivity.class,
                new Intent(context, CollageActivity.class).putExtra("layoutId", 1)).setup();
        CollageActivity editor = controller.get();
        waitFor(() -> editor.getLayoutFormer() != null);
        LayoutFormer former = editor.getLayoutFormer();
        // At least two cells are required, because the drag step below swaps cells 0 and 1.
        int cells = former.containerCount();
        assertTrue(cells > 1);

        // Tapping an empty cell asks the picker for up to one photo a cell; the photos fill the cells.
        former.getContainerHolderList().get(0).getLayout().performClick();
        Intent pick = shadowOf(editor).getNextStartedActivity();
        assertEquals(PickerActivity.class.getName(), pick.getComponent().getClassName());
        // The picker is asked for exactly as many photos as there are cells, so the loop below
        // supplies one photo per cell.
        assertEquals(cells, pick.getIntExtra("LIMIT", 0));
        ArrayList<ImageItem> images = new ArrayList<>();
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < cells; i++) {
            paths.add(photo(i));
            images.add(new ImageItem(paths.get(i), null, "file://" + paths.get(i), true, "LocalGrabber"));
        }
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("IMAGES", images));
        // The cells fill asynchronously, so the test waits until none is left incomplete before
        // comparing.
        waitFor(() -> !former.isIncomplete());
        assertEquals(paths, cellPaths(former));

        // A photo dragged onto another cell swaps with it.
        List<CollageLayoutContainer> leaves = former.getContainerHolderList();
        editor.dropOnCell(leaves.get(1).getImageView(), leaves.get(0).getImageView());
        // The expected list is swapped in step, so the assertion checks that exactly cells 0 and 1
        // traded photos.
        Collections.swap(paths, 0, 1);
        assertEquals(paths, cellPaths(former));

        // A filled cell's edit button opens its photo in the editor; the edited photo comes back.
        leaves.get(0).getLayout().findViewById(R.id.collage_edit_button).performClick();
        Intent edit = shadowOf(editor).getNextStartedActivity();
        assertEquals("file://" + paths.get(0), edit.getStringExtra("EXTRA_PHOTOVIDEO_PATH"));
        paths.set(0, photo(9));
        // The edited result comes back as a plain path under DESTURL. paths is updated first, so
        // the wait below compares against the new photo.
        shadowOf(editor).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("DESTURL", paths.get(0)));
        // This is a wait rather than a single assertion because the returned photo reaches the
        // cell only after queued work runs.
        waitFor(() -> paths.equals(cellPaths(former)));

        // Style it: aspect 4:3, the second default texture, corners of 12.
        editor.findViewById(R.id.buttonAspect).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.b4x3).performClick();
        editor.findViewById(R.id.buttonTexture).performClick();
        // Running the queue lets the texture dialog lay out its list, so
        // findViewHolderForAdapterPosition can return a holder.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView textures = ShadowDialog.getLatestDialog().findViewById(R.id.textureList);
        // More, Custom and Original (open) groups, then the Original textures.
        textures.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.texture).performClick();
        editor.findViewById(R.id.buttonCorner).performClick();
        SeekBar corner = ShadowDialog.getLatestDialog().findViewById(R.id.seekBar);
        corner.setProgress(12);
        // setProgress alone does not call onStopTrackingTouch. The listener is invoked directly so
        // the corner value of 12 is applied as if the user had released the slider.
        shadowOf(corner).getOnSeekBarChangeListener().onStopTrackingTouch(corner);
        editor.findViewById(R.id.buttonExport).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ExportDialog);
        // The project is checked only after the pause. The wait passes once exactly one project
        // file exists and it holds the 4:3 aspect, texture 2, corner 12 and one media entry per
        // cell.
        controller.pause();
        waitFor(() -> {
            File[] files = projects(context);
            if (files == null || files.length != 1) return false;
            CollageDefinition saved = CollageDefinition.load(context, files[0].getName());
            return saved != null && saved.Aspect == Constants.AspectRatio.AspectRatio4x3.type
                    && saved.BorderAttributes.getTextureId() == 2 && saved.BorderAttributes.getConvertedCornerRadius() == 12
                    && saved.getMediaMap().size() == cells;
        });
        // A PNG with the same base name is expected to be stored next to the project's JSON file.
        assertTrue(new File(projects(context)[0].getPath().replace(".json", ".png")).exists());
        controller.stop().destroy();
        // The aspect is reset to 1:1 before reopening. The later 4:3 assertion can then pass only
        // if reopening the project restores the aspect from the saved file.
        CollageAspect.setAspectRatio(Constants.AspectRatio.AspectRatio1x1);

        // The projects screen lists it and reopens it with the same photos and settings.
        ProjectsActivity projectsScreen = Robolectric.buildActivity(ProjectsActivity.class).setup().get();
        GridView grid = projectsScreen.gridView;
        assertEquals(1, grid.getAdapter().getCount());
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent reopen = shadowOf(projectsScreen).getNextStartedActivity();
        // The editor is started from the exact intent the projects screen launched, so the reopen
        // goes through whatever extras that screen put in it.
        CollageActivity reopened = Robolectric.buildActivity(CollageActivity.class, reopen).setup().get();
        waitFor(() -> reopened.getLayoutFormer() != null && !reopened.getLayoutFormer().isIncomplete());
        LayoutFormer reopenedFormer = reopened.getLayoutFormer();
        assertEquals(paths, cellPaths(reopenedFormer));
        assertEquals(Constants.AspectRatio.AspectRatio4x3, CollageAspect.getAspectRatio());
        assertEquals(2, reopenedFormer.getLayoutTextureId());
        assertEquals(12f, reopenedFormer.getLayoutCorner(), 0f);
    }

    /**
     * Border and Resize change the collage in place; Layout goes back to the catalogue, and the
     * layout chosen next takes over the photos and the border.
     */
    @Test
    public void borderResizeAndLayoutButtonsChangeTheCollage() throws Exception {
        AppUtils.setLayoutPurchase(context, true); // premium: Border, Corner, Colour and Texture open
        CollageActivity editor = Robolectric.buildActivity(CollageActivity.class,
                new Intent(context, CollageActivity.class).putExtra("layoutId", 1)).setup().get();
        waitFor(() -> editor.getLayoutFormer() != null);
        LayoutFormer former = editor.getLayoutFormer();
        former.getContainerHolderList().get(0).getLayout().performClick();
        ArrayList<ImageItem> images = new ArrayList<>();
        // photo(0) is called twice and rewrites the same file, so both arguments are the same
        // plain path with no scheme.
        images.add(new ImageItem(photo(0), null, photo(0), true, "LocalGrabber"));
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("IMAGES", images));
        // Only the first cell gets a photo, so the test waits until any cell holds an image rather
        // than for every cell to be complete.
        waitFor(() -> former.isContainsImages());

        CollageLayoutContainer first = former.getContainerHolderList().get(0);
        int width = first.getLayout().getLayoutParams().width;
        editor.findViewById(R.id.buttonBorder).performClick();
        SeekBar border = ShadowDialog.getLatestDialog().findViewById(R.id.seekBar);
        // A thicker border leaves less room for each cell. The first cell's width must therefore
        // fall below the width recorded before the slider moved.
        border.setProgress(border.getProgress() + 8);
        assertTrue(first.getLayout().getLayoutParams().width < width);

        editor.findViewById(R.id.buttonResize).performClick();
        assertTrue(((android.widget.CheckedTextView) editor.findViewById(R.id.buttonResize)).isChecked());
        // A second click unchecks Resize, so the Layout button below is pressed with resize mode
        // off.
        editor.findViewById(R.id.buttonResize).performClick();

        editor.findViewById(R.id.buttonLayout).performClick();
        // Choosing another layout closes the editor instead of swapping layouts in place.
        assertTrue(editor.isFinishing());
        CollageActivity next = Robolectric.buildActivity(CollageActivity.class,
                new Intent(context, CollageActivity.class).putExtra("layoutId", 2)).setup().get();
        waitFor(() -> next.getLayoutFormer() != null);
        assertEquals(photo(0), cellPaths(next.getLayoutFormer()).get(0));
        // The new editor is built from a fresh intent that has only a layoutId. Matching photo and
        // border values show that both carry over from the previous editor by some path other than
        // this intent.
        assertEquals(border.getProgress(), next.getLayoutFormer().getLayoutBorder());
    }

    /** Without premium the four premium tools show their lock and open the upgrade screen on its borders page. */
    @Test
    public void premiumToolsAreLockedUntilPremium() throws Exception {
        CollageActivity editor = Robolectric.buildActivity(CollageActivity.class,
                new Intent(context, CollageActivity.class).putExtra("layoutId", 1)).setup().get();
        waitFor(() -> editor.getLayoutFormer() != null);
        // Without the purchase flag, the Border button's lock badge is shown.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.buttonBorderLock).getVisibility());
        editor.findViewById(R.id.buttonBorder).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment upgrade = (DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("upgrade_dialog");
        // Pages: frames, borders and backgrounds, ...
        assertEquals(1, ((ViewPager) upgrade.requireDialog().findViewById(R.id.viewPager)).getCurrentItem());
        // No dialog with a slider was shown, which means the locked Border tool did not open.
        assertEquals(null, ShadowDialog.getLatestDialog().findViewById(R.id.seekBar));

        AppUtils.setLayoutPurchase(context, true);
        upgrade.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // Once the purchase flag is set, dismissing the upgrade screen is enough for the lock
        // badge to disappear.
        assertEquals(View.GONE, editor.findViewById(R.id.buttonBorderLock).getVisibility());
        editor.findViewById(R.id.buttonBorder).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.seekBar));
    }
}
