package com.dordaren.reusable.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorToolsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A 120x80 photo: red left half, blue right half. */
    private String photo() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        canvas.drawRect(0, 0, 60, 80, paint);
        paint.setColor(Color.BLUE);
        canvas.drawRect(60, 0, 120, 80, paint);
        File file = folder.newFile("photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    private <T extends Activity> T start(Class<T> tool, String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), tool);
        intent.putExtra("EXTRA_PHOTOVIDEO_PATH", path);
        ActivityController<T> controller = Robolectric.buildActivity(tool, intent).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return controller.get();
    }

    /** Waits (bounded) until the activity finished, and gives its result. */
    private Intent result(Activity activity) throws Exception {
        long t0 = System.currentTimeMillis();
        for (int i = 0; i < 300 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        System.out.println("WAITED " + (System.currentTimeMillis() - t0));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    private static Bitmap decode(String path) throws Exception {
        try (java.io.InputStream in = new java.io.FileInputStream(path.replace("file://", ""))) {
            return BitmapFactory.decodeStream(in);
        }
    }

    @Test
    public void cropMakesSquare() throws Exception {
        long t0 = System.currentTimeMillis();
        CropActivity crop = start(CropActivity.class, photo());
        System.out.println("STARTED " + (System.currentTimeMillis() - t0));
        ((android.widget.LinearLayout) crop.findViewById(com.dordaren.reusable.R.id.toolOptions)).getChildAt(0).performClick();
        crop.findViewById(com.dordaren.reusable.R.id.btToolSave).performClick();
        String out = result(crop).getStringExtra("DESTURL");
        System.out.println("OUT " + out + " photo " + crop.getIntent().getStringExtra("EXTRA_PHOTOVIDEO_PATH") + " " + org.robolectric.shadows.ShadowBitmap.class);
        java.nio.file.Files.copy(java.nio.file.Paths.get(out), java.nio.file.Paths.get("/tmp/out.img"), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        java.nio.file.Files.copy(java.nio.file.Paths.get(crop.getIntent().getStringExtra("EXTRA_PHOTOVIDEO_PATH")), java.nio.file.Paths.get("/tmp/in.img"), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        assertNotNull(out);
        Bitmap edited = decode(out);
        assertEquals(80, edited.getWidth());
        assertEquals(80, edited.getHeight());
    }
}
