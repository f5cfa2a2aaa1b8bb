/*
 * Saves a 400 by 200 red bitmap through AppUtils.saveBitmapToTemp, waits for the save callback to
 * report a path, then checks the file's dimensions and a preview decoded from it. The callback is
 * the only way the test learns the path, so everything after the wait depends on it.
 */
package com.dordaren.reusable.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.util.Size;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppUtilsTest {

    @Test
    public void savedEditIsReadBackFittedIntoTheRequestedSize() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Bitmap edit = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        edit.eraseColor(Color.RED);

        // A one-element array lets the anonymous callback store its result; null means no callback
        // has run yet.
        final String[] saved = new String[1];
        AppUtils.saveBitmapToTemp(edit, false, new AppUtils.SaveImageTaskResponse() {
            @Override
            public void onSaveImageTaskCompleted(String imagePath) {
                saved[0] = imagePath;
            }

            @Override
            public void onSaveImageTaskError() {
                saved[0] = "error";
            }
        });
        // Polls up to 100 times at 50 ms, about five seconds, idling the main looper each time so
        // a callback posted to it can run.
        for (int i = 0; i < 100 && saved[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertNotNull(saved[0]);
        assertTrue(saved[0].endsWith(".jpg") && new File(saved[0]).isFile());
        assertEquals(new Size(400, 200), AppUtils.getImageDimensions(context, saved[0]));

        // Fitting 400 by 200 into 100 keeps the 2:1 ratio, so the preview is 100 wide and 50 high.
        Bitmap preview = AppUtils.getBitmapFromURI(context, Uri.fromFile(new File(saved[0])), 100);
        assertEquals(100, preview.getWidth());
        assertEquals(50, preview.getHeight());
    }
}
