/*
 * Runs each photo tool activity under Robolectric on a generated two-colour PNG, taps its save
 * button and decodes the returned DESTURL to check sizes and pixels. run and resultOf step the
 * main looper in 50 ms slices until the activity finishes. useTool and startTool add the hub's
 * side: they tap a tool button and take the intent the hub started for a result, and useTool also
 * feeds the tool's result back. edit builds a fresh photo on each call, so several tools in one
 * test share no files. The other test classes reuse idle, useTool, startTool, resultOf, decode,
 * option and png.
 */
package com.dordaren.reusable.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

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
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;

/** Each photo tool, started as the editor hub starts it, returns a new file edited as it says. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorToolsTest {
    /**
     * Colours of the photo's two halves. Tests compare decoded pixels against them to tell which
     * half ended up where.
     */
    private static final int LEFT = Color.rgb(200, 80, 60);
    private static final int RIGHT = Color.rgb(60, 90, 180);

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * What a test does to the tool between start-up and the save tap. An empty lambda means no
     * edit at all.
     */
    interface Action {
        void on(ToolActivity tool);
    }

    /** A 120x80 photo: reddish left half, bluish right half. */
    private String photo() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(LEFT);
        canvas.drawRect(0, 0, 60, 80, paint);
        paint.setColor(RIGHT);
        canvas.drawRect(60, 0, 120, 80, paint);
        // newFile() with no name creates a new uniquely named file, so edit can call photo()
        // several times in one test.
        File file = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /**
     * Advances the paused main looper by ms of its clock and runs every task due within that time.
     * Worker threads are not waited for, which is why callers loop with real sleeps.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Starts the tool on the photo as the hub does, acts, taps Done and waits for its result. */
    static Intent run(Class<? extends ToolActivity> tool, Intent intent, Action action) throws Exception {
        // setup() takes the activity through create, start and resume. The 1.5 s idle then lets
        // work posted at start-up finish before the action runs.
        ToolActivity activity = Robolectric.buildActivity(tool, intent).setup().get();
        idle(1500);
        action.on(activity);
        activity.findViewById(R.id.btToolSave).performClick();
        // Allows up to 600 rounds of 50 ms looper time plus a 10 ms real sleep, so background
        // saving threads can post back. The loop stops as soon as finish() has been called. If the
        // tool never finishes, the loop runs out and the result-code assert decides the test.
        for (int i = 0; i < 600 && !activity.isFinishing(); i++) {
            idle(50);
            Thread.sleep(10);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    /** Taps the hub's tool button, runs the tool it starts, and gives the tool's result back. */
    static String useTool(Activity hub, int button, Class<? extends ToolActivity> tool,
                           Action action) throws Exception {
        hub.findViewById(button).performClick();
        // The tool is run on exactly the intent the hub started for a result, so it receives
        // whatever extras the hub put in.
        Intent started = shadowOf(hub).getNextStartedActivityForResult().intent;
        assertEquals(tool.getName(), started.getComponent().getClassName());
        Intent result = run(tool, started, action);
        // Delivers the tool's RESULT_OK intent to the hub. The idle lets the hub's handling of the
        // returned file run before the next tool or Done.
        shadowOf(hub).receiveResult(started, Activity.RESULT_OK, result);
        idle(1000);
        return result.getStringExtra("DESTURL");
    }

    private Bitmap edit(Class<? extends ToolActivity> tool, String blendType, Action action) throws Exception {
        String input = photo();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), tool);
        intent.putExtra("EXTRA_PHOTOVIDEO_PATH", input);
        // Only the custom blend tool needs EXTRA_BLENDTYPE, with one of blur, whiten, redeye or
        // splash. Passing null leaves the extra out.
        if (blendType != null) {
            intent.putExtra("EXTRA_BLENDTYPE", blendType);
        }
        String output = run(tool, intent, action).getStringExtra("DESTURL");
        // A real edit must write a new file. The no-edit case, where the input path comes back, is
        // tested in toolWithoutEdit.
        assertNotEquals(input, output);
        return decode(output);
    }

    static Bitmap decode(String path) throws Exception {
        try (InputStream in = new FileInputStream(path.replace("file://", ""))) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /**
     * Taps the index-th child of the tool's option strip. Indexes are positions in the layout, so
     * reordering the options changes what each test picks.
     */
    static void option(ToolActivity tool, int index) {
        ((LinearLayout) tool.findViewById(R.id.toolOptions)).getChildAt(index).performClick();
    }

    /**
     * True when red, green and blue are each within tolerance; alpha is ignored. Example:
     * near(rgb(205,75,60), LEFT, 12) holds, since the differences are 5, 5 and 0.
     */
    static boolean near(int color, int expected, int tolerance) {
        return Math.abs(Color.red(color) - Color.red(expected)) <= tolerance
                && Math.abs(Color.green(color) - Color.green(expected)) <= tolerance
                && Math.abs(Color.blue(color) - Color.blue(expected)) <= tolerance;
    }

    /**
     * Down time and event time are both now, and the coordinates are in the view's own space. Each
     * call dispatches one event straight to the view.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void geometryTools() throws Exception {
        // Option 0 turns the 120x80 photo into an 80x80 square.
        Bitmap square = edit(CropActivity.class, null, tool -> option(tool, 0));
        assertEquals(80, square.getWidth());
        assertEquals(80, square.getHeight());

        // A quarter turn right: the left (reddish) half is on top.
        Bitmap turned = edit(RotateReflectActivity.class, null, tool -> option(tool, 1));
        assertEquals(80, turned.getWidth());
        assertEquals(120, turned.getHeight());
        assertTrue(near(turned.getPixel(40, 20), LEFT, 12));
        assertTrue(near(turned.getPixel(40, 100), RIGHT, 12));
    }

    @Test
    public void overlayTools() throws Exception {
        Bitmap framed = edit(FrameActivity.class, null, tool -> option(tool, 0));
        // The corner pixel must be near white, while the middle of the left half keeps the photo's
        // colour.
        assertTrue(near(framed.getPixel(1, 1), Color.WHITE, 20));
        assertTrue(near(framed.getPixel(30, 40), LEFT, 12));

        Bitmap vignette = edit(OverlayActivity.class, null, tool -> option(tool, 1));
        // The corner's red must fall more than 30 below LEFT's 200, that is under 170, while the
        // middle stays unchanged.
        assertTrue(Color.red(vignette.getPixel(1, 1)) < Color.red(LEFT) - 30);
        assertTrue(near(vignette.getPixel(30, 40), LEFT, 12));

        Bitmap text = edit(TextActivity.class, null, tool -> ((EditText) tool.findViewById(R.id.toolTextInput)).setText("HELLO"));
        // At least 50 of the 9600 pixels must differ from the input once text is in the field.
        assertTrue(differing(text, 0, 120) > 50);

        Bitmap sticker = edit(StickerActivity.class, null, tool -> option(tool, 0));
        assertTrue(near(sticker.getPixel(60, 40), Color.YELLOW, 30));

        // A horizontal drag across the middle of the paint view. (30,40) on the stroke must be
        // red, while (30,5) near the top keeps LEFT.
        Bitmap drawn = edit(DrawActivity.class, null, tool -> {
            View paint = tool.findViewById(R.id.toolPaintView);
            touch(paint, MotionEvent.ACTION_DOWN, 5, paint.getHeight() / 2f);
            touch(paint, MotionEvent.ACTION_MOVE, paint.getWidth() - 5, paint.getHeight() / 2f);
            touch(paint, MotionEvent.ACTION_UP, paint.getWidth() - 5, paint.getHeight() / 2f);
        });
        assertTrue(near(drawn.getPixel(30, 40), Color.RED, 30));
        assertTrue(near(drawn.getPixel(30, 5), LEFT, 12));
    }

    /** Pixels off the input's colours. */
    private static int differing(Bitmap bitmap, int fromX, int toX) {
        int count = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = fromX; x < toX; x++) {
                if (!near(bitmap.getPixel(x, y), x < 60 ? LEFT : RIGHT, 24)) {
                    count++;
                }
            }
        }
        return count;
    }

    @Test
    public void pixelTools() throws Exception {
        Bitmap enhanced = edit(EnhanceActivity.class, null, tool -> { });
        // More than 9000 of the 9600 pixels must change, so the enhancement has to touch nearly
        // the whole photo.
        assertTrue(differing(enhanced, 0, 120) > 9000);

        // Blur mixes the halves where they meet.
        Bitmap blurred = edit(CustomBlendActivity.class, "blur", tool -> { });
        int seam = blurred.getPixel(59, 40);
        // (59,40) is the last LEFT column. Blurring must pull its red below 190 (from 200) and its
        // blue above 70 (from 60).
        assertTrue(Color.red(seam) < 190 && Color.blue(seam) > 70);

        Bitmap whitened = edit(CustomBlendActivity.class, "whiten", tool -> { });
        // Blue in the red half must rise by more than 40 over LEFT's 60.
        assertTrue(Color.blue(whitened.getPixel(30, 40)) > Color.blue(LEFT) + 40);

        Bitmap redeye = edit(CustomBlendActivity.class, "redeye", tool -> { });
        // Red in the left half must drop below 120, while the blue half stays within 12 of RIGHT.
        assertTrue(Color.red(redeye.getPixel(30, 40)) < 120);
        assertTrue(near(redeye.getPixel(90, 40), RIGHT, 12));

        // Splash brushed on the left half keeps its colour and turns the right half grey.
        Bitmap splash = edit(CustomBlendActivity.class, "splash", tool -> {
            View paint = tool.findViewById(R.id.toolPaintView);
            // A down and an up at a quarter of the width, inside the left half, form the whole
            // stroke that marks where colour is kept.
            touch(paint, MotionEvent.ACTION_DOWN, paint.getWidth() / 4f, paint.getHeight() / 2f);
            touch(paint, MotionEvent.ACTION_UP, paint.getWidth() / 4f, paint.getHeight() / 2f);
        });
        int grey = splash.getPixel(110, 10);
        // Grey is taken to mean that red and blue are close. (110,10) lies in the right half, far
        // from the tap.
        assertTrue(Math.abs(Color.red(grey) - Color.blue(grey)) < 12);
        assertTrue(near(splash.getPixel(30, 40), LEFT, 16));

        // Focus keeps the middle sharp and blurs the seam far from it.
        Bitmap focused = edit(FocusActivity.class, null, tool -> { });
        // (56,40) near the middle must stay near LEFT. (58,2) at the top edge by the seam must be
        // blurred away from it.
        assertTrue(near(focused.getPixel(56, 40), LEFT, 16));
        assertTrue(!near(focused.getPixel(58, 2), LEFT, 16));
    }

    /** Waits (bounded) until the activity finished, and gives its result. */
    static Intent resultOf(Activity activity) throws Exception {
        for (int i = 0; i < 600 && !activity.isFinishing(); i++) {
            idle(50);
            Thread.sleep(10);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    /** Taps the hub's tool button and starts the tool on the file the hub hands it. */
    static <T extends Activity> T startTool(Activity hub, int button, Class<T> tool) {
        hub.findViewById(button).performClick();
        Intent started = shadowOf(hub).getNextStartedActivityForResult().intent;
        assertEquals(tool.getName(), started.getComponent().getClassName());
        // Unlike useTool, this gives no result back to the hub. The tool's output stays with the
        // test.
        T activity = Robolectric.buildActivity(tool, started).setup().get();
        idle(1500);
        return activity;
    }

    /** A 40x40 picture of one colour. */
    static String png(File dir, int color) throws Exception {
        return png(dir, color, 40, 40);
    }

    /**
     * File.createTempFile gives each file a unique name in dir, so many pictures can share one
     * folder.
     */
    static String png(File dir, int color, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = File.createTempFile("mark", ".png", dir);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /** Taps the top left corner and answers the picker with a green picture. */
    static void pickWatermark(WatermarkActivity watermark, File dir) throws Exception {
        // The reticle tap must start a picker for a result. The picker is answered with SOURCEURL
        // set to a 40x40 green PNG, and the idle lets the watermark load it.
        watermark.findViewById(R.id.topLeftReticle).performClick();
        Intent pick = shadowOf(watermark).getNextStartedActivityForResult().intent;
        shadowOf(watermark).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("SOURCEURL", png(dir, Color.GREEN)));
        idle(500);
    }

    /** Whitish pixels in the top third. */
    static int whiteOnTop(Bitmap bitmap) {
        int white = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight() / 3; y++) {
                if (near(bitmap.getPixel(x, y), Color.WHITE, 40)) {
                    white++;
                }
            }
        }
        return white;
    }

    @Test
    public void memeAndWatermarkFromTheCollagesHubKeepThePhoto() throws Exception {
        // The collage opens the hub with the photo's file:// URI.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewActivity.class);
        intent.putExtra("EXTRA_PHOTOVIDEO_PATH", "file://" + photo());
        PreviewActivity hub = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
        idle(1000);

        MemeActivity meme = startTool(hub, R.id.memeToolButton, MemeActivity.class);
        ((EditText) meme.findViewById(R.id.memeTopTextInput)).setText("TOP TEXT");
        meme.findViewById(R.id.btMemeSave).performClick();
        Bitmap captioned = decode(resultOf(meme).getStringExtra("DESTURL"));
        // More than 20 whitish pixels at the top show the caption. At y=70 both halves keep their
        // colours.
        assertTrue(whiteOnTop(captioned) > 20);
        assertTrue(near(captioned.getPixel(30, 70), LEFT, 12));
        assertTrue(near(captioned.getPixel(90, 70), RIGHT, 12));

        WatermarkActivity watermark = startTool(hub, R.id.watermarkToolButton, WatermarkActivity.class);
        pickWatermark(watermark, folder.getRoot());
        watermark.findViewById(R.id.btWatermarkSave).performClick();
        Bitmap marked = decode(resultOf(watermark).getStringExtra("DESTURL"));
        // (12,8) lies in the top-left corner chosen with the reticle and must be green, while the
        // rest of the photo keeps its colours.
        assertTrue(near(marked.getPixel(12, 8), Color.GREEN, 30));
        assertTrue(near(marked.getPixel(30, 40), LEFT, 12));
        assertTrue(near(marked.getPixel(90, 40), RIGHT, 12));
    }

    @Test
    public void watermarkOnAPortraitPhotoComesBack() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewActivity.class);
        // A 300x400 one-colour portrait, to check that the watermark keeps the height. Unlike the
        // landscape test, the hub is not idled after setup here.
        intent.putExtra("EXTRA_PHOTOVIDEO_PATH", "file://" + png(folder.getRoot(), LEFT, 300, 400));
        PreviewActivity hub = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
        WatermarkActivity watermark = startTool(hub, R.id.watermarkToolButton, WatermarkActivity.class);
        pickWatermark(watermark, folder.getRoot());
        watermark.findViewById(R.id.btWatermarkSave).performClick();
        Bitmap marked = decode(resultOf(watermark).getStringExtra("DESTURL"));
        assertEquals(400, marked.getHeight());
        assertTrue(near(marked.getPixel(150, 200), LEFT, 12));
    }

    @Test
    public void toolWithoutEditReturnsItsInputAndCancelReturnsNothing() throws Exception {
        String input = photo();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropActivity.class);
        intent.putExtra("EXTRA_PHOTOVIDEO_PATH", input);
        // With no edit, the tool returns exactly the input path, not a copy.
        assertEquals(input, run(CropActivity.class, intent, tool -> { }).getStringExtra("DESTURL"));

        ToolActivity crop = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
        // After an option is chosen, Cancel finishes the tool at once with RESULT_CANCELED. No
        // looper idling is needed.
        option(crop, 0);
        crop.findViewById(R.id.btToolCancel).performClick();
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
    }
}
