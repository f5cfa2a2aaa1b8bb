/*
 * Drives VideoPreviewActivity, started on a generated PNG photo, through tool runs made with
 * EditorToolsTest.useTool, then checks what Done and Cancel put in the hub's result. Each test
 * writes its own 120x80 photo into the TemporaryFolder, starts the hub with that plain path and
 * lets one second of main-looper time pass before it taps any tool. The first test chains crop and
 * rotate. The second checks that Cancel returns RESULT_CANCELED with the input's bytes unchanged.
 */
package com.dordaren.reusable.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
import java.nio.file.Files;

/** The editor hub hands its file to each tool and takes the tool's file back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorHubTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes a solid-colour 120x80 PNG named photo.png. TemporaryFolder.newFile throws if that
     * name already exists, so each test may call this only once.
     */
    private File photo() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(Color.rgb(200, 80, 60));
        File file = folder.newFile("photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private VideoPreviewActivity hub(File input) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPreviewActivity.class);
        intent.putExtra("EXTRA_PHOTOVIDEO_PATH", input.getAbsolutePath());
        VideoPreviewActivity hub = Robolectric.buildActivity(VideoPreviewActivity.class, intent).setup().get();
        EditorToolsTest.idle(1000);
        return hub;
    }

    @Test
    public void hubChainsTwoToolsAndReturnsTheLastFile() throws Exception {
        File input = photo();
        VideoPreviewActivity hub = hub(input);

        // The rotate tool gets the crop's output as its input. Its result is therefore checked as
        // an 80x80 square, not a 120x80 frame.
        String cropped = EditorToolsTest.useTool(hub, R.id.cropToolButton, CropActivity.class, tool -> EditorToolsTest.option(tool, 0));
        String turned = EditorToolsTest.useTool(hub, R.id.rotateToolButton, RotateReflectActivity.class, tool -> EditorToolsTest.option(tool, 3));

        hub.findViewById(R.id.btDone).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(hub).getResultCode());
        String output = shadowOf(hub).getResultIntent().getStringExtra("DESTURL");
        assertEquals("file://" + turned, output);
        // The rotation worked on the crop: a square.
        Bitmap result = EditorToolsTest.decode(output);
        assertEquals(80, result.getWidth());
        assertEquals(80, result.getHeight());
        // The in-between file is gone, the photo the hub was given is kept.
        assertFalse(new File(cropped).exists());
        assertTrue(input.exists());
    }

    @Test
    public void cancelReturnsTheInputUntouched() throws Exception {
        File input = photo();
        // Snapshot of the input's bytes. It is compared after Cancel to show that no tool wrote
        // over the given photo.
        byte[] before = Files.readAllBytes(input.toPath());
        VideoPreviewActivity hub = hub(input);

        // A tool handing back its input leaves it in place, and the next edit still keeps it.
        EditorToolsTest.useTool(hub, R.id.cropToolButton, CropActivity.class, tool -> { });
        EditorToolsTest.useTool(hub, R.id.framesToolButton, FrameActivity.class, tool -> EditorToolsTest.option(tool, 0));
        assertTrue(input.exists());

        // Cancel is tapped after a real frame edit, yet the result carries no DESTURL.
        hub.findViewById(R.id.btCancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(hub).getResultCode());
        assertNull(shadowOf(hub).getResultIntent().getStringExtra("DESTURL"));
        assertArrayEquals(before, Files.readAllBytes(input.toPath()));
    }
}
