package com.dordaren.reusable.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.dordaren.reusable.R;
import com.dordaren.reusable.video.VideoEditor;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** The video tools, on a 2 s clip made with the ffmpeg program, return shorter or faster clips. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoToolsTest {
    /**
     * A fresh folder per test holds every generated clip, frame and audio file, and JUnit removes
     * it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private String clip;
    private VideoEditor editor;

    @Before
    public void makeClip() throws Exception {
        clip = folder.getRoot() + "/clip.mp4";
        // A 64x48 test pattern at 10 frames a second with a 440 Hz tone; -t 2 caps the length and
        // -shortest ends at the shorter stream, so the clip lasts about 2000 ms, which the first
        // test checks before relying on it.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=64x48:rate=10",
                "-f", "lavfi", "-i", "sine=frequency=440", "-t", "2", "-pix_fmt", "yuv420p", "-shortest", clip)
                .redirectErrorStream(true).start();
        assertEquals(0, ffmpeg.waitFor());
        // Obtained from the current test's application and used only to measure durations.
        editor = VideoEditor.getInstance(RuntimeEnvironment.getApplication());
    }

    /** A silent 2 s clip of one colour (60, 90, 180), 160x120 at 25 frames a second. */
    static String silentClip(File dir) throws Exception {
        String path = dir + "/silent.mp4";
        // -y lets ffmpeg overwrite, so a second call in the same folder reuses the same path.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i",
                "color=c=0x3c5ab4:size=160x120:rate=25", "-t", "2", "-pix_fmt", "yuv420p", path)
                .redirectErrorStream(true).start();
        assertEquals(0, ffmpeg.waitFor());
        return path;
    }

    /** The video hub on the clip's file:// URI. */
    static VideoPreviewActivity hub(String clip) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPreviewActivity.class);
        intent.putExtra("EXTRA_PHOTOVIDEO_PATH", "file://" + clip);
        VideoPreviewActivity hub = org.robolectric.Robolectric.buildActivity(VideoPreviewActivity.class, intent).setup().get();
        // A fixed second of idling lets the hub load the clip before any tool button is used.
        EditorToolsTest.idle(1000);
        return hub;
    }

    /** Waits (bounded) for the tool to show the clip's frame. */
    private static void frameShown(ImageView frame) throws Exception {
        // Up to 200 rounds of idling plus a 20 ms real sleep; the loop ends as soon as the
        // ImageView has a drawable, and if none ever arrives the method returns without failing.
        for (int i = 0; i < 200 && frame.getDrawable() == null; i++) {
            EditorToolsTest.idle(50);
            Thread.sleep(20);
        }
        // One more idle after the frame appears lets the tool's remaining main-thread work run
        // before the test acts.
        EditorToolsTest.idle(500);
    }

    /** The clip's frame at 1 s. */
    private Bitmap frameOf(String clip) throws Exception {
        // System.nanoTime in the name keeps two frames taken in one test from overwriting each
        // other.
        String png = folder.getRoot() + "/frame" + System.nanoTime() + ".png";
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-ss", "1", "-i", clip.replace("file://", ""),
                "-frames:v", "1", png).redirectErrorStream(true).start();
        assertEquals(0, ffmpeg.waitFor());
        return EditorToolsTest.decode(png);
    }

    /**
     * Every tool gets the original 2 s clip, not an earlier tool's output, so each expected length
     * is relative to the source.
     */
    private Intent intent(Class<?> tool) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), tool);
        intent.putExtra("EXTRA_PHOTOVIDEO_PATH", "file://" + clip);
        return intent;
    }

    /** Waits (bounded) for the trimmer to know the clip's length, then sets the handles. */
    private static void range(ToolActivity tool, int start, int end) throws Exception {
        // Polls up to 100 rounds until the trimmer reports a positive duration, then sets the
        // handles whether or not it did; the cast requires every tool passed here to be a
        // TrimmerActivity.
        for (int i = 0; i < 100 && ((TrimmerActivity) tool).duration <= 0; i++) {
            EditorToolsTest.idle(50);
            Thread.sleep(20);
        }
        ((SeekBar) tool.findViewById(R.id.toolRangeEnd)).setProgress(end);
        ((SeekBar) tool.findViewById(R.id.toolRangeStart)).setProgress(start);
    }

    private long lengthOf(Intent result) {
        String output = result.getStringExtra("DESTURL");
        // The output must be a new path, so a tool that handed the input back unchanged fails
        // before any length comparison.
        assertNotEquals(clip, output);
        assertTrue(new File(output.replace("file://", "")).exists());
        return editor.getDuration(output);
    }

    @Test
    public void trimCutoutAndSpeed() throws Exception {
        // The source is checked first, within 100 ms of 2000, so the later expected lengths rest
        // on a known base.
        assertEquals(2000, editor.getDuration(clip), 100);

        long trimmed = lengthOf(EditorToolsTest.run(TrimmerActivity.class, intent(TrimmerActivity.class), tool -> {
            try {
                // Handles 0 and 500 keep the first half: about 1000 ms of the 2000 ms clip, within
                // 150 ms.
                range(tool, 0, 500);
            } catch (Exception e) {
                // range throws checked exceptions; the callback rethrows them as AssertionError so
                // the test fails with the cause attached.
                throw new AssertionError(e);
            }
        }));
        assertEquals(1000, trimmed, 150);

        // With EXTRA_TRIMMER_CUTOUT the range 250–750 is removed rather than kept, so 2000 − 1000
        // leaves about 1000 ms, with a wider 200 ms tolerance.
        Intent cutoutIntent = intent(TrimmerActivity.class).putExtra("EXTRA_TRIMMER_CUTOUT", true);
        long cut = lengthOf(EditorToolsTest.run(TrimmerActivity.class, cutoutIntent, tool -> {
            try {
                range(tool, 250, 750);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }));
        assertEquals(1000, cut, 200);

        // The fourth child of toolOptions is clicked; the expected 1000 ms from a 2000 ms clip
        // means that option should play twice as fast, within 300 ms.
        long faster = lengthOf(EditorToolsTest.run(PlaybackSpeedActivity.class, intent(PlaybackSpeedActivity.class),
                tool -> ((LinearLayout) tool.findViewById(R.id.toolOptions)).getChildAt(3).performClick()));
        assertEquals(1000, faster, 300);
    }

    @Test
    public void videoHubTrimsItsClip() throws Exception {
        // After the trimmer returns through useTool, the hub's own Done button must hand back the
        // trimmed file.
        VideoPreviewActivity hub = org.robolectric.Robolectric.buildActivity(VideoPreviewActivity.class, intent(VideoPreviewActivity.class)).setup().get();
        EditorToolsTest.idle(1000);
        EditorToolsTest.useTool(hub, R.id.trimToolButton, TrimmerActivity.class, tool -> {
            try {
                range(tool, 0, 500);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        hub.findViewById(R.id.btDone).performClick();
        // The hub's result intent, read from its shadow, must carry the trimmed clip's DESTURL.
        assertEquals(1000, lengthOf(org.robolectric.Shadows.shadowOf(hub).getResultIntent()), 150);
    }

    @Test
    public void audioLoopsTheVideo() throws Exception {
        AudioActivity audio = org.robolectric.Robolectric.buildActivity(AudioActivity.class, intent(AudioActivity.class)).setup().get();
        // A longer fixed idle than the hub's gives the audio tool time to load the clip before its
        // buttons are pressed.
        EditorToolsTest.idle(1500);
        // One press of loop-plus is expected to double the 2000 ms clip to about 4000 ms.
        audio.findViewById(R.id.audioLoopPlus).performClick();
        audio.findViewById(R.id.audioMuteButton).performClick();
        audio.findViewById(R.id.btAudioSave).performClick();
        Intent result = EditorToolsTest.resultOf(audio);
        assertEquals(4000, lengthOf(result), 200);

        // Muted, the video's sound is silent in the saved clip.
        Process volume = new ProcessBuilder("ffmpeg", "-i", result.getStringExtra("DESTURL").replace("file://", ""),
                "-af", "volumedetect", "-f", "null", "-").redirectErrorStream(true).start();
        // The output is read before waitFor, so ffmpeg cannot stall on a full pipe; with the error
        // stream merged, volumedetect's lines appear in it.
        String report = new String(volume.getInputStream().readAllBytes());
        volume.waitFor();
        java.util.regex.Matcher max = java.util.regex.Pattern.compile("max_volume: (-?[0-9.inf]+) dB").matcher(report);
        // Passes when no max_volume line is found, when it is -inf, or when it is below -60 dB, as
        // -91.0 would be; the full report is the failure message.
        assertTrue(report, !max.find() || max.group(1).contains("inf") || Double.parseDouble(max.group(1)) < -60);
    }

    @Test
    public void memeCaptionsTheClip() throws Exception {
        // A one-colour clip with no white in it, so white found near the top of the saved frame
        // comes from the caption.
        VideoPreviewActivity hub = hub(silentClip(folder.getRoot()));
        MemeActivity meme = EditorToolsTest.startTool(hub, R.id.memeToolButton, MemeActivity.class);
        // The frame must appear before the caption is typed, so the text goes into a loaded tool.
        frameShown(meme.findViewById(R.id.memeVideoFrame));
        ((android.widget.EditText) meme.findViewById(R.id.memeTopTextInput)).setText("TOP TEXT");
        meme.findViewById(R.id.btMemeSave).performClick();
        Intent captioned = EditorToolsTest.resultOf(meme);
        assertEquals(2000, lengthOf(captioned), 150);
        // The captioned frame at 1 s must give whiteOnTop more than 20.
        assertTrue(EditorToolsTest.whiteOnTop(frameOf(captioned.getStringExtra("DESTURL"))) > 20);
    }

    @Test
    public void watermarkMarksTheClip() throws Exception {
        VideoPreviewActivity hub = hub(silentClip(folder.getRoot()));
        WatermarkActivity watermark = EditorToolsTest.startTool(hub, R.id.watermarkToolButton, WatermarkActivity.class);
        frameShown(watermark.findViewById(R.id.thumbPreview));
        EditorToolsTest.pickWatermark(watermark, folder.getRoot());
        watermark.findViewById(R.id.btWatermarkSave).performClick();
        Bitmap marked = frameOf(EditorToolsTest.resultOf(watermark).getStringExtra("DESTURL"));
        // (16, 12) lies in the top-left corner of the 160x120 frame and must be near green with 40
        // passed to near; the centre (80, 60) must keep the clip's own colour with 20.
        assertTrue(EditorToolsTest.near(marked.getPixel(16, 12), Color.GREEN, 40));
        assertTrue(EditorToolsTest.near(marked.getPixel(80, 60), Color.rgb(60, 90, 180), 20));
    }

    @Test
    public void musicKeepsASilentClipsLength() throws Exception {
        String music = folder.getRoot() + "/short.m4a";
        // A 1.5 s tone, shorter than the 2 s clip.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=440", "-t", "1.5", music)
                .redirectErrorStream(true).start();
        assertEquals(0, ffmpeg.waitFor());
        VideoPreviewActivity hub = hub(silentClip(folder.getRoot()));
        AudioActivity audio = EditorToolsTest.startTool(hub, R.id.audioToolButton, AudioActivity.class);
        audio.findViewById(R.id.audioSelectButton).performClick();
        // The select button starts an activity for a result; the test answers that same request
        // with RESULT_OK and the music file's URI, as a picker would.
        Intent pick = shadowOf(audio).getNextStartedActivityForResult().intent;
        shadowOf(audio).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(music))));
        audio.findViewById(R.id.btAudioSave).performClick();
        // The saved clip keeps the clip's 2000 ms rather than shrinking to the 1.5 s track.
        assertEquals(2000, lengthOf(EditorToolsTest.resultOf(audio)), 100);
    }

    @Test
    public void musicTrimReturnsTrimmedFileAndBounds() throws Exception {
        String music = folder.getRoot() + "/music.m4a";
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=440", "-t", "2", music)
                .redirectErrorStream(true).start();
        assertEquals(0, ffmpeg.waitFor());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioTrimmerActivity.class);
        intent.putExtra("EXTRA_AUDIO_PATH", music);

        Intent result = EditorToolsTest.run(AudioTrimmerActivity.class, intent, tool -> {
            try {
                // Handles 500 and 1000 on the 2 s track are expected to give TRIMSTART 1000 ms,
                // TRIMEND 2000 ms and a file of about 1000 ms.
                range(tool, 500, 1000);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals(1000, result.getIntExtra("TRIMSTART", -1), 20);
        assertEquals(2000, result.getIntExtra("TRIMEND", -1), 40);
        assertEquals(1000, editor.getDuration(result.getStringExtra("DESTURL")), 150);
    }
}
