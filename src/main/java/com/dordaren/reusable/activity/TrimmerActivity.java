/*
 * Turns two handles into a time range for the editor. Each handle's progress is read as
 * thousandths of the clip's length in milliseconds. That length starts at 0. A background read of
 * the file fills it in only if the player hasn't reported a length yet, while a length reported by
 * the player always replaces it. The range label and the edit both go through positionOf. The
 * cutout flag, set by readExtras, decides the title and whether the editor trims or cuts out.
 */
package com.dordaren.reusable.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dordaren.reusable.R;
import com.dordaren.reusable.video.VideoEditor;
import com.dordaren.reusable.video.VideoEditorProtocol;

import life.knowledge4.videotrimmer.utils.TrimVideoUtils;

/**
 * Trims the video to the part between the two handles, or, with EXTRA_TRIMMER_CUTOUT, cuts that
 * part out and joins the rest. The handles run over the whole clip (thousandths of its length).
 */
public class TrimmerActivity extends ToolActivity {
    /**
     * Stays false unless the intent carries EXTRA_TRIMMER_CUTOUT set to true.
     */
    protected boolean cutout = false;
    protected SeekBar rangeStart;
    protected SeekBar rangeEnd;
    protected TextView rangeLabel;
    /** The clip's length in ms, from the player or read from the file. */
    protected long duration = 0;

    @Override
    protected void readExtras(Intent intent) {
        super.readExtras(intent);
        cutout = intent.getBooleanExtra("EXTRA_TRIMMER_CUTOUT", false);
    }

    @Override
    protected String getToolTitle() {
        return cutout ? "Cutout" : "Trim";
    }

    @Override
    protected void setUpTool() {
        rangeStart = (SeekBar) findViewById(R.id.toolRangeStart);
        rangeEnd = (SeekBar) findViewById(R.id.toolRangeEnd);
        rangeLabel = (TextView) findViewById(R.id.toolRangeLabel);
        rangeStart.setVisibility(View.VISIBLE);
        rangeEnd.setVisibility(View.VISIBLE);
        rangeLabel.setVisibility(View.VISIBLE);
        // Both handles share one listener. When a handle is dragged past the other, it pushes the
        // other along; for example, with the end at 400 and the start dragged to 600, the end is
        // set to 600. That setProgress call re-enters this method with fromUser false, so the
        // pushed handle neither seeks nor pushes back.
        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The handles never cross.
                if (seekBar == rangeStart && progress > rangeEnd.getProgress()) {
                    rangeEnd.setProgress(progress);
                } else if (seekBar == rangeEnd && progress < rangeStart.getProgress()) {
                    rangeStart.setProgress(progress);
                }
                if (fromUser) {
                    // Only the handle the user moved seeks the player.
                    seekTo(positionOf(seekBar));
                }
                updateRangeLabel();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        rangeStart.setOnSeekBarChangeListener(listener);
        rangeEnd.setOnSeekBarChangeListener(listener);
        // filePath must already be set here, since the worker thread reads it through path.
        readDuration(filePath);
    }

    /** Reads the clip's length off the UI thread. */
    protected void readDuration(final String path) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final long length = VideoEditor.getInstance(getApplicationContext()).getDuration(path);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The player's length, set in onVideoPrepared, takes precedence, so the
                        // file's value is used only while duration is still unknown.
                        if (duration <= 0) {
                            duration = length;
                        }
                        updateRangeLabel();
                    }
                });
            }
        }).start();
    }

    @Override
    public void onVideoPrepared() {
        super.onVideoPrepared();
        if (mDuration > 0) {
            duration = mDuration;
        }
        updateRangeLabel();
    }

    /**
     * The multiplication is done in long before dividing. For example, a 90000 ms clip with the
     * handle at 250 gives 22500 ms. While duration is 0, every handle maps to 0.
     */
    protected int positionOf(SeekBar handle) {
        return (int) (duration * handle.getProgress() / 1000L);
    }

    protected void updateRangeLabel() {
        rangeLabel.setText(TrimVideoUtils.stringForTime(positionOf(rangeStart)) + " - " + TrimVideoUtils.stringForTime(positionOf(rangeEnd)));
    }

    @Override
    protected boolean hasEdit() {
        // There is no edit while the length is unknown, when the handles span the whole clip (0
        // and 1000), or when they meet.
        boolean wholeClip = rangeStart.getProgress() == 0 && rangeEnd.getProgress() == 1000;
        return duration > 0 && !wholeClip && rangeEnd.getProgress() > rangeStart.getProgress();
    }

    @Override
    protected void editVideo(VideoEditor editor, EditorProgressCallback progress, VideoEditorProtocol.EditCompleteCallback complete) {
        // Both calls get the start and end in milliseconds, worked out from the current duration.
        if (cutout) {
            editor.cutoutVideo(filePath, positionOf(rangeStart), positionOf(rangeEnd), progress, complete);
        } else {
            editor.trimVideo(filePath, positionOf(rangeStart), positionOf(rangeEnd), progress, complete);
        }
    }
}
