/*
 * Creates saved projects in the app's files folder, each a JSON definition with an empty PNG
 * preview of the same name and a chosen age. It then drives ProjectsActivity through the manage
 * button, a grid selection and the confirmation dialog. The first test removes one project by
 * hand, then sets the auto-remove slider to 0 and pauses the activity, expecting only the
 * three-day-old project to go. The second checks that a "projectNotify" broadcast rereads the list
 * and drops the selection, so confirming removes nothing.
 */
package com.dordaren.picstitch.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dordaren.picstitch.model.CollageDefinition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class ProjectsActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Backdates the JSON by ageMillis, so age 0 is the newest. The PNG is empty and exists only so
     * that its deletion can be checked.
     */
    private File project(long ageMillis) throws Exception {
        CollageDefinition definition = new CollageDefinition(true);
        File json = new File(context.getFilesDir(), definition.saveName + ".json");
        try (FileWriter out = new FileWriter(json)) {
            out.write(definition.toJSON());
        }
        File png = new File(context.getFilesDir(), definition.saveName + ".png");
        // createNewFile returns false if the file already exists, so this also checks that each
        // new CollageDefinition gets its own saveName.
        assertTrue(png.createNewFile());
        json.setLastModified(System.currentTimeMillis() - ageMillis);
        return json;
    }

    @Test
    public void projectsAreRemovedByHandAndWhenTooOld() throws Exception {
        File kept = project(0);
        File removed = project(60_000);
        // Three days in milliseconds: 3 * 24 * 3600 * 1000 = 259,200,000; the L keeps the product
        // a long.
        File old = project(3L * 24 * 3600 * 1000);
        ActivityController<ProjectsActivity> controller = Robolectric.buildActivity(ProjectsActivity.class).setup();
        ProjectsActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        // All three projects are listed, including the three-day-old one, before any cleanup runs.
        assertEquals(3, activity.gridView.getAdapter().getCount());

        // Manage, select the second newest, remove and confirm: its file and preview go.
        activity.manageButton.performClick();
        // With the newest project listed first, position 1 is the 60-second-old project, removed.
        activity.gridView.performItemClick(activity.gridView.getAdapter().getView(1, null, activity.gridView), 1, 1);
        // Pressing manage again with a selection opens the confirmation dialog that is accepted
        // below.
        activity.manageButton.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(removed.exists());
        assertFalse(new File(removed.getPath().replace(".json", ".png")).exists());
        // The adapter keeps the remaining files newest first: kept (age 0), then old (3 days).
        assertArrayEquals(new File[]{kept, old}, activity.projectAdapter.projectFiles);

        // With "after 1 day" chosen, leaving the screen removes the project saved 3 days ago.
        activity.autoRemoveSlider.setProgress(0);
        // The age-based removal is checked right after pause, so it must happen during pause.
        controller.pause();
        assertTrue(kept.exists());
        assertFalse(old.exists());
    }

    @Test
    public void aSelectionIsDroppedWhenASaveRereadsTheList() throws Exception {
        File selected = project(60_000);
        File other = project(120_000);
        ProjectsActivity activity = Robolectric.buildActivity(ProjectsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.manageButton.performClick();
        // Selects position 0, the newer of the two, which is selected (60 s old).
        activity.gridView.performItemClick(activity.gridView.getAdapter().getView(0, null, activity.gridView), 0, 0);

        // A collage saved meanwhile comes first in the reread list; the removal then takes nothing.
        File saved = project(0);
        // The new file is now the newest, so after the reread it takes position 0, where the
        // selection pointed.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("projectNotify"));
        shadowOf(Looper.getMainLooper()).idle();
        activity.manageButton.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(saved.exists());
        assertTrue(selected.exists());
        assertTrue(other.exists());
    }
}
