package com.dordaren.reusable.activity;

import android.content.Intent;

import com.dordaren.reusable.video.VideoEditor;
import com.dordaren.reusable.video.VideoEditorProtocol;

/**
 * Trims the music that AudioActivity picked (EXTRA_AUDIO_PATH) to the part between the handles,
 * which open on an earlier trim (EXTRA_AUDIO_TRIM_START/_END, ms). Returns DESTURL (the trimmed
 * file), TRIMSTART and TRIMEND.
 */
public class AudioTrimmerActivity extends TrimmerActivity {
    private int initialStart = -1;
    private int initialEnd = -1;

    @Override
    protected void readExtras(Intent intent) {
        filePath = intent.getStringExtra("EXTRA_AUDIO_PATH");
        initialStart = intent.getIntExtra("EXTRA_AUDIO_TRIM_START", -1);
        initialEnd = intent.getIntExtra("EXTRA_AUDIO_TRIM_END", -1);
    }

    @Override
    protected String getToolTitle() {
        return "Trim Music";
    }

    @Override
    protected void updateRangeLabel() {
        // An earlier trim is set on the handles once the length is known.
        if (duration > 0 && initialEnd > initialStart && initialStart >= 0) {
            int start = (int) (initialStart * 1000L / duration);
            int end = (int) (initialEnd * 1000L / duration);
            initialStart = -1;
            rangeStart.setProgress(start);
            rangeEnd.setProgress(end);
        }
        super.updateRangeLabel();
    }

    @Override
    protected void editVideo(VideoEditor editor, EditorProgressCallback progress, VideoEditorProtocol.EditCompleteCallback complete) {
        editor.trimAudio(filePath, positionOf(rangeStart), positionOf(rangeEnd), progress, complete);
    }

    @Override
    public boolean isVideoFile() {
        // The music is edited like a clip, with FFmpeg, and has no picture to show.
        return true;
    }

    @Override
    protected void finishWithFile(String path) {
        Intent intent = new Intent();
        intent.putExtra("DESTURL", path);
        intent.putExtra("TRIMSTART", hasEdit() ? positionOf(rangeStart) : 0);
        intent.putExtra("TRIMEND", hasEdit() ? positionOf(rangeEnd) : (int) duration);
        setResult(RESULT_OK, intent);
        finish();
    }
}
