/*
 * Runs FFmpeg edits on media files through FFmpegKit from one app-wide instance. Each edit builds
 * its own arguments. run() adds the overwrite and error-only flags and a fresh temp output file in
 * the cache directory, then executes asynchronously. deliver() posts the outcome to the main
 * thread: onFinish on the progress callback, then onComplete or onCancel. getDuration and hasAudio
 * probe synchronously with FFprobe, so the edits that call hasAudio block their caller while
 * probing.
 */
package com.dordaren.reusable.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.FFmpegSession;
import com.arthenica.ffmpegkit.FFmpegSessionCompleteCallback;
import com.arthenica.ffmpegkit.FFprobeKit;
import com.arthenica.ffmpegkit.FFprobeSession;
import com.arthenica.ffmpegkit.ReturnCode;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Edits video and audio files with FFmpeg commands. Each command writes a new file in the cache
 * directory and reports its path to the complete callback on the main thread.
 */
public class VideoEditor implements VideoEditorProtocol {
    private static final String TAG = "VideoEditor";
    /**
     * Created by the first getInstance call and kept for the process; later calls ignore their
     * context.
     */
    private static VideoEditor instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private VideoEditor(Context context) {
        // The application context keeps the static instance from holding an activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized VideoEditor getInstance(Context context) {
        if (instance == null) {
            instance = new VideoEditor(context);
        }
        return instance;
    }

    /** Stops the commands that are running; their callers get onCancel. */
    public void cancelFFmpegCommand() {
        // With no session id, FFmpegKit.cancel() stops every running session, including ones
        // started by other callers.
        FFmpegKit.cancel();
    }

    /** Duration of a media file in milliseconds, 0 when it cannot be read. */
    public long getDuration(String path) {
        // Prints only the format duration in seconds, such as 12.345000, which becomes 12345 ms.
        FFprobeSession session = FFprobeKit.executeWithArguments(new String[]{"-v", "error", "-show_entries",
                "format=duration", "-of", "default=noprint_wrappers=1:nokey=1", plainPath(path)});
        try {
            // Any parse failure, including null output or N/A, gives 0.
            return (long) (Double.parseDouble(session.getOutput().trim()) * 1000);
        } catch (Exception e) {
            return 0;
        }
    }

    public boolean hasAudio(String path) {
        // Prints one index line per audio stream, so any output means at least one audio stream
        // exists.
        FFprobeSession session = FFprobeKit.executeWithArguments(new String[]{"-v", "error", "-select_streams", "a",
                "-show_entries", "stream=index", "-of", "csv=p=0", plainPath(path)});
        return ReturnCode.isSuccess(session.getReturnCode()) && !session.getOutput().trim().isEmpty();
    }

    /** One frame at the given time, as a JPEG. */
    public void extractFrame(String path, int positionMs, EditCompleteCallback complete) {
        run(new String[]{"-ss", seconds(positionMs), "-i", plainPath(path), "-frames:v", "1", "-q:v", "2"}, ".jpg", null, complete);
    }

    /** Keeps [startMs, endMs) of the video. */
    public void trimVideo(String path, int startMs, int endMs, EditProgressCallback progress, EditCompleteCallback complete) {
        // -t is end minus start. For example, 1500 to 4000 ms gives -ss 1.500 -t 2.500.
        run(new String[]{"-ss", seconds(startMs), "-i", plainPath(path), "-t", seconds(endMs - startMs)}, ".mp4", progress, complete);
    }

    /** Removes [startMs, endMs) from the video and joins what is left. */
    public void cutoutVideo(String path, int startMs, int endMs, EditProgressCallback progress, EditCompleteCallback complete) {
        // The same expression drops the range from both streams. For example, 2000 to 5000 ms
        // gives not(between(t,2.000,5.000)), and between includes both ends.
        String keep = String.format(Locale.US, "not(between(t,%s,%s))", seconds(startMs), seconds(endMs));
        List<String> args = new ArrayList<>(Arrays.asList("-i", plainPath(path),
                "-vf", "select='" + keep + "',setpts=N/FRAME_RATE/TB"));
        // The audio filter is added only when the file has audio, because it needs an audio stream
        // to act on.
        if (hasAudio(path)) {
            args.addAll(Arrays.asList("-af", "aselect='" + keep + "',asetpts=N/SR/TB"));
        }
        run(args.toArray(new String[0]), ".mp4", progress, complete);
    }

    /** Plays the video (and its sound) at the given speed: 2 is twice as fast. */
    public void changeSpeed(String path, float speed, EditProgressCallback progress, EditCompleteCallback complete) {
        List<String> args = new ArrayList<>(Arrays.asList("-i", plainPath(path),
                "-vf", String.format(Locale.US, "setpts=PTS/%f", speed)));
        if (hasAudio(path)) {
            args.addAll(Arrays.asList("-af", atempoChain(speed)));
        }
        run(args.toArray(new String[0]), ".mp4", progress, complete);
    }

    /** Applies an FFmpeg video filter (crop, rotation, colour...) and keeps the sound. */
    public void filterVideo(String path, String videoFilter, EditProgressCallback progress, EditCompleteCallback complete) {
        run(new String[]{"-i", plainPath(path), "-vf", videoFilter}, ".mp4", progress, complete);
    }

    /** Lays an image (PNG with transparency) scaled to the frame over the whole video. */
    public void overlayImage(String path, String imagePath, EditProgressCallback progress, EditCompleteCallback complete) {
        // scale2ref sizes the image to the video before the overlay at the top left. The unlabeled
        // overlay output goes to the file along with the first input's audio, if there is any.
        run(new String[]{"-i", plainPath(path), "-i", plainPath(imagePath), "-filter_complex",
                "[1:v][0:v]scale2ref[ovr][base];[base][ovr]overlay=0:0", "-map", "0:a?"}, ".mp4", progress, complete);
    }

    /** Plays the video once and then loopCount more times, its sound at the given volume (1 = as is). */
    public void loopVideo(String path, float volume, int loopCount, EditProgressCallback progress, EditCompleteCallback complete) {
        // -stream_loop adds that many extra plays. Negative counts are raised to 0, because -1
        // would loop without end.
        List<String> args = new ArrayList<>(Arrays.asList("-stream_loop", String.valueOf(Math.max(loopCount, 0)),
                "-i", plainPath(path)));
        if (hasAudio(path)) {
            args.addAll(Arrays.asList("-af", String.format(Locale.US, "volume=%f", volume)));
        }
        run(args.toArray(new String[0]), ".mp4", progress, complete);
    }

    /** The audio file at the given volume (1 = as is). */
    public void audioVolume(String path, float volume, EditProgressCallback progress, EditCompleteCallback complete) {
        run(new String[]{"-i", plainPath(path), "-vn", "-af", String.format(Locale.US, "volume=%f", volume)}, ".m4a", progress, complete);
    }

    /** Keeps [startMs, endMs) of an audio file. */
    public void trimAudio(String path, int startMs, int endMs, EditProgressCallback progress, EditCompleteCallback complete) {
        run(new String[]{"-ss", seconds(startMs), "-i", plainPath(path), "-t", seconds(endMs - startMs), "-vn"}, ".m4a", progress, complete);
    }

    /** Mixes the audio into the video's sound for the video's length, looping it when asked. */
    public void mergeAudioMix(String videoPath, String audioPath, boolean loopAudio, EditProgressCallback progress, EditCompleteCallback complete) {
        List<String> args = new ArrayList<>(Arrays.asList("-i", plainPath(videoPath)));
        if (loopAudio) {
            // Placed before the second -i, so it loops only the audio input. It repeats without
            // end until duration=first or -shortest cuts it at the video's length.
            args.addAll(Arrays.asList("-stream_loop", "-1"));
        }
        args.addAll(Arrays.asList("-i", plainPath(audioPath)));
        if (hasAudio(videoPath)) {
            // duration=first ends the mix with the video's own sound.
            args.addAll(Arrays.asList("-filter_complex", "[0:a][1:a]amix=inputs=2:duration=first[a]", "-map", "0:v", "-map", "[a]"));
        } else {
            // The track is padded with silence, so the shortest stream is the video.
            args.addAll(Arrays.asList("-map", "0:v", "-map", "1:a", "-af", "apad", "-shortest"));
        }
        // The video is copied without re-encoding; only the audio is encoded.
        args.addAll(Arrays.asList("-c:v", "copy"));
        run(args.toArray(new String[0]), ".mp4", progress, complete);
    }

    /**
     * Each path through this method ends in exactly one deliver call: at once when no temp file
     * can be made, otherwise in the FFmpeg completion callback.
     */
    private void run(String[] inputArgs, String extension, final EditProgressCallback progress, final EditCompleteCallback complete) {
        final File output;
        try {
            // createTempFile creates an empty file, which is why -y is needed so FFmpeg may
            // overwrite it.
            output = File.createTempFile("edit", extension, context.getCacheDir());
        } catch (IOException e) {
            Log.e(TAG, "No temp file", e);
            deliver(progress, complete, null, false);
            return;
        }
        List<String> args = new ArrayList<>(Arrays.asList("-y", "-v", "error"));
        args.addAll(Arrays.asList(inputArgs));
        args.add(output.getAbsolutePath());
        if (progress != null) {
            // Posted to the same main-thread handler as deliver, so onStart always arrives before
            // onFinish.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    progress.onStart("Processing...");
                }
            });
        }
        FFmpegKit.executeWithArgumentsAsync(args.toArray(new String[0]), new FFmpegSessionCompleteCallback() {
            @Override
            public void apply(FFmpegSession session) {
                // A success code with an empty output still counts as failure. Failed outputs are
                // deleted so the cache keeps only results.
                boolean ok = ReturnCode.isSuccess(session.getReturnCode()) && output.length() > 0;
                if (!ok) {
                    Log.e(TAG, "FFmpeg failed: " + session.getOutput());
                    output.delete();
                }
                // Cancellation is passed separately because a cancelled session also has a null
                // result.
                deliver(progress, complete, ok ? output.getAbsolutePath() : null, ReturnCode.isCancel(session.getReturnCode()));
            }
        });
    }

    private void deliver(final EditProgressCallback progress, final EditCompleteCallback complete, final String result, final boolean cancelled) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (progress != null) {
                    progress.onFinish(result != null ? "Done" : "Failed");
                }
                if (complete == null) {
                    return;
                }
                // isCancelled is checked at delivery time. An edit that finished after the caller
                // gave up is reported as cancelled, and its output file stays in the cache.
                if (cancelled || complete.isCancelled()) {
                    complete.onCancel();
                } else {
                    complete.onComplete(result);
                }
            }
        });
    }

    /**
     * The loops keep each atempo factor within 0.5 to 2 and multiply back to the speed. Speed 5
     * gives atempo=2.0,atempo=2.0,atempo=1.250000, and speed 0.2 gives
     * atempo=0.5,atempo=0.5,atempo=0.800000. A speed of 0 or below skips both loops.
     */
    private static String atempoChain(float speed) {
        StringBuilder chain = new StringBuilder();
        double rest = speed;
        while (rest > 2.0) {
            chain.append("atempo=2.0,");
            rest /= 2.0;
        }
        while (rest > 0 && rest < 0.5) {
            chain.append("atempo=0.5,");
            rest /= 0.5;
        }
        chain.append(String.format(Locale.US, "atempo=%f", rest));
        return chain.toString();
    }

    private static String plainPath(String path) {
        return path != null && path.startsWith("file://") ? path.substring("file://".length()) : path;
    }

    private static String seconds(long ms) {
        // For example, 1500 ms gives 1.500. Locale.US keeps the dot as the decimal separator
        // whatever the device locale.
        return String.format(Locale.US, "%.3f", ms / 1000.0);
    }
}
