/*
 * Keeps a chosen playback speed and applies it to the preview player at once and again whenever
 * playback starts. On Done it hands the file to the video editor's speed change instead of a
 * filter or an overlay.
 */
package com.dordaren.reusable.activity;

import android.media.PlaybackParams;
import android.util.Log;
import android.view.View;

import com.dordaren.reusable.video.VideoEditor;
import com.dordaren.reusable.video.VideoEditorProtocol;

/**
 * Makes the video play slower or faster (picture and sound); the preview plays at the chosen speed.
 */
public class PlaybackSpeedActivity extends ToolActivity {
    private float speed = 1f;

    @Override
    protected String getToolTitle() {
        return "Speed";
    }

    @Override
    protected void setUpTool() {
        addSpeed("0.5x", 0.5f);
        addSpeed("1x", 1f);
        addSpeed("1.5x", 1.5f);
        addSpeed("2x", 2f);
    }

    private void addSpeed(String label, final float value) {
        addOption(label, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                speed = value;
                applyPreviewSpeed();
            }
        });
    }

    private void applyPreviewSpeed() {
        // There is no player until a video is loaded, so a tap before that only stores the speed.
        if (mediaPlayer == null) {
            return;
        }
        try {
            boolean wasPlaying = mediaPlayer.isPlaying();
            // Setting a nonzero speed starts a paused player, so a preview that was paused is
            // paused again.
            mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
            if (!wasPlaying) {
                mediaPlayer.pause();
            }
        } catch (Exception e) {
            // A failure here only affects the preview; Done still uses the stored speed.
            Log.w("PlaybackSpeed", "Preview speed not supported", e);
        }
    }

    @Override
    public void playVideo() {
        super.playVideo();
        // Applied again after the base class starts playback, so the preview keeps the chosen
        // speed.
        applyPreviewSpeed();
    }

    @Override
    protected boolean hasEdit() {
        // 1x counts as no edit, and Done then returns the input path.
        return speed != 1f;
    }

    @Override
    protected void editVideo(VideoEditor editor, EditorProgressCallback progress, VideoEditorProtocol.EditCompleteCallback complete) {
        editor.changeSpeed(filePath, speed, progress, complete);
    }
}
