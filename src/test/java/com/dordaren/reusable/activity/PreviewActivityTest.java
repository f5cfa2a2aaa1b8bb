package com.dordaren.reusable.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.dordaren.reusable.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The collage editor's route: the photo hub, a tool, Done gives the edited photo back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void photoHubReturnsTheEditedPhoto() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(Color.rgb(200, 80, 60));
        File input = folder.newFile("photo.png");
        try (FileOutputStream out = new FileOutputStream(input)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewActivity.class);
        intent.putExtra("EXTRA_PHOTOVIDEO_PATH", input.getAbsolutePath());
        PreviewActivity hub = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
        EditorToolsTest.idle(1000);

        String cropped = EditorToolsTest.useTool(hub, R.id.cropToolButton, CropActivity.class, tool -> EditorToolsTest.option(tool, 0));
        hub.findViewById(R.id.btDone).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(hub).getResultCode());
        String output = shadowOf(hub).getResultIntent().getStringExtra("DESTURL");
        assertEquals("file://" + cropped, output);
        // A width of 80 shows the square crop, not the 120-wide input.
        assertEquals(80, EditorToolsTest.decode(output).getWidth());
    }

    @Test
    public void hubDeletesItsIntermediatesAndNeverTheOriginal() throws Exception {
        File input = folder.newFile("original.png");
        // The bitmap is left blank, since only whether the file survives is checked.
        Bitmap bitmap = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(input)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewActivity.class);
        intent.putExtra("EXTRA_PHOTOVIDEO_PATH", "file://" + input.getAbsolutePath());
        PreviewActivity hub = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
        EditorToolsTest.idle(1000);

        // A tool that changes nothing hands the original back; the edits after it replace files.
        EditorToolsTest.useTool(hub, R.id.cropToolButton, CropActivity.class, tool -> { });
        String cropped = EditorToolsTest.useTool(hub, R.id.cropToolButton, CropActivity.class, tool -> EditorToolsTest.option(tool, 0));
        EditorToolsTest.useTool(hub, R.id.rotateToolButton, RotateReflectActivity.class, tool -> EditorToolsTest.option(tool, 1));
        // The rotate output replaced the second crop's file, which is deleted. The original
        // survives even though the first crop handed it back.
        assertFalse(new File(cropped).exists());
        assertTrue(input.exists());
    }
}
