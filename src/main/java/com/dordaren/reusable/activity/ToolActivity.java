/*
 * Runs the shared flow for single-purpose edit screens. It wires up the common views and lets the
 * subclass add options and a slider whose changes re-render the preview. For photos, the first
 * bitmap shown is kept as the unedited source, and each refresh runs editBitmap on it and then
 * createOverlay, unless the tool's overlay is shown by live views. On Done the same hooks run on
 * the full-size photo, or the video goes to the video editor. The caller gets back a file path,
 * which is the input's own path when there is no edit.
 */
package com.dordaren.reusable.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.dordaren.reusable.R;
import com.dordaren.reusable.ui.PaintOverlayView;
import com.dordaren.reusable.utils.AppUtils;
import com.dordaren.reusable.utils.ExifUtil;
import com.dordaren.reusable.video.VideoEditor;
import com.dordaren.reusable.video.VideoEditorProtocol;
import com.xiaopo.flying.sticker.StickerView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the editor's tools that the hub starts with EXTRA_PHOTOVIDEO_PATH. A tool edits the
 * picture's pixels ({@link #editBitmap}) and/or lays an overlay over it ({@link #createOverlay});
 * for a video it gives an FFmpeg filter ({@link #videoFilter}) or its overlay, or does its own
 * video work ({@link #editVideo}). Done returns RESULT_OK with DESTURL, the new file (the input
 * itself when nothing was changed); Cancel returns RESULT_CANCELED.
 */
public abstract class ToolActivity extends VideoEditorActivity {
    private static final String TAG = "ToolActivity";

    protected TextView toolViewLabel;
    protected LinearLayout toolOptions;
    protected SeekBar toolSlider;
    protected PaintOverlayView paintView;
    protected StickerView stickerView;
    /** The picture as shown, before this tool's edit (photos only). */
    protected Bitmap previewSource;
    /**
     * Every option button, so a tap can mark only the tapped one as selected.
     */
    private final List<Button> optionButtons = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tool);

        Intent intent = getIntent();
        if (intent != null) {
            // Read before the views are set up, because isVideoFile and the later load need
            // filePath.
            readExtras(intent);
        }

        // These fields are declared in the base class and must be set before setUpTool and
        // loadVideo use them.
        videoContainer = (RelativeLayout) findViewById(R.id.videoContainerTool);
        videoLayout = (RelativeLayout) findViewById(R.id.videoLayoutTool);
        videoView = findViewById(R.id.videoViewTool);
        thumbPreview = (ImageView) findViewById(R.id.thumbPreview);
        playButton = (Button) findViewById(R.id.btToolPlay);
        cancelButton = (Button) findViewById(R.id.btToolCancel);
        doneButton = (Button) findViewById(R.id.btToolSave);
        doneButton.setTextColor(AppUtils.fetchAccentColor(this));
        toolViewLabel = (TextView) findViewById(R.id.toolViewLabel);
        toolOptions = (LinearLayout) findViewById(R.id.toolOptions);
        toolSlider = (SeekBar) findViewById(R.id.toolSlider);
        paintView = (PaintOverlayView) findViewById(R.id.toolPaintView);
        stickerView = (StickerView) findViewById(R.id.toolStickerView);

        Typeface typeface = AppUtils.getPrimaryFont(this);
        toolViewLabel.setTypeface(typeface);
        cancelButton.setTypeface(typeface);
        doneButton.setTypeface(typeface);
        toolViewLabel.setText(getToolTitle());
        if (isVideoFile()) {
            playButton.setVisibility(View.VISIBLE);
        }

        // setUpTool needs the views found above. It runs before the listeners and before the media
        // loads, so its options and slider exist when the first preview is drawn.
        setUpTool();
        setUpListeners();
        loadVideo(false);
    }

    protected void readExtras(Intent intent) {
        filePath = intent.getStringExtra("EXTRA_PHOTOVIDEO_PATH");
    }

    protected abstract String getToolTitle();

    /** Adds the tool's options and shows the controls it uses. */
    protected void setUpTool() {
    }

    /** Whether Done has anything to apply. */
    protected abstract boolean hasEdit();

    /** The picture with the tool's pixel edit (the picture itself when it makes none). */
    protected Bitmap editBitmap(Bitmap source) {
        return source;
    }

    /** The tool's overlay at the given size, or null when it lays none. */
    protected Bitmap createOverlay(int width, int height) {
        return null;
    }

    /** Whether the overlay is shown by live views (drawing, stickers) rather than in the preview. */
    protected boolean overlayIsLive() {
        return false;
    }

    /** The FFmpeg video filter doing the tool's edit on a video, or null. */
    protected String videoFilter() {
        return null;
    }

    protected Button addOption(String label, final View.OnClickListener listener) {
        final Button button = new Button(this);
        button.setText(label);
        button.setAllCaps(false);
        button.setBackgroundResource(R.drawable.tool_button_background);
        button.setTextColor(getResources().getColor(android.R.color.white));
        button.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (Button other : optionButtons) {
                    other.setSelected(other == button);
                }
                listener.onClick(view);
                // Runs after the tool's own listener, so the preview shows the state the tap just
                // set, and tools need not refresh it themselves.
                refreshPreview();
            }
        });
        optionButtons.add(button);
        toolOptions.addView(button);
        return button;
    }

    /** Shows the tool's slider (0..100); a change refreshes the preview. */
    protected void showSlider(int progress) {
        toolSlider.setVisibility(View.VISIBLE);
        // The value is set before the listener is attached, so the starting value triggers no
        // refresh through it.
        toolSlider.setProgress(progress);
        toolSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                refreshPreview();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    @Override
    public void setUpListeners() {
        super.setUpListeners();
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSaveClicked();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCancelClicked();
            }
        });
    }

    @Override
    public void updateImageLayout() {
        Drawable drawable = thumbPreview.getDrawable();
        // Only the first bitmap shown for a photo is kept. refreshPreview later replaces the shown
        // image with an edited one, and taking that as the source would stack edits on top of each
        // other.
        if (!isVideoFile() && previewSource == null && drawable instanceof BitmapDrawable) {
            previewSource = ((BitmapDrawable) drawable).getBitmap();
        }
        fitOverlayViews(drawable);
        refreshPreview();
    }

    /** Lays the drawing and sticker views exactly over the shown picture. */
    private void fitOverlayViews(Drawable drawable) {
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        // This is a fit-centre scale. A 4000x3000 picture in a 1080x1200 view scales by 0.27 to
        // 1080x810, leaving 195 pixels above and below.
        float scale = Math.min(thumbPreview.getWidth() / (float) drawable.getIntrinsicWidth(),
                thumbPreview.getHeight() / (float) drawable.getIntrinsicHeight());
        int width = Math.round(drawable.getIntrinsicWidth() * scale);
        int height = Math.round(drawable.getIntrinsicHeight() * scale);
        for (View view : new View[]{paintView, stickerView}) {
            // At least 1 pixel each way keeps the views' layout size positive.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Math.max(width, 1), Math.max(height, 1));
            // The margins add the containers' offsets to the centring gap, so the views line up
            // with the picture as drawn.
            params.leftMargin = videoLayout.getLeft() + thumbPreview.getLeft() + (thumbPreview.getWidth() - width) / 2;
            params.topMargin = videoLayout.getTop() + thumbPreview.getTop() + (thumbPreview.getHeight() - height) / 2;
            view.setLayoutParams(params);
        }
    }

    /** Shows the picture with the tool's current edit. */
    protected void refreshPreview() {
        // Videos are not previewed this way, and nothing is drawn before the source has been
        // captured.
        if (previewSource == null || isVideoFile()) {
            return;
        }
        Bitmap shown = editBitmap(previewSource);
        // Live overlays are already visible in their own views, and baking them in as well would
        // show them twice.
        if (!overlayIsLive()) {
            Bitmap overlay = createOverlay(shown.getWidth(), shown.getHeight());
            if (overlay != null) {
                shown = overlayImages(shown, overlay);
            }
        }
        thumbPreview.setImageBitmap(shown);
    }

    protected void onCancelClicked() {
        // Cancel returns an empty result intent.
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    protected void finishWithFile(String path) {
        Intent intent = new Intent();
        intent.putExtra("DESTURL", path);
        setResult(RESULT_OK, intent);
        finish();
    }

    protected void finishWithError() {
        Toast.makeText(this, "Error saving image", Toast.LENGTH_LONG).show();
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    protected void onSaveClicked() {
        // Both buttons stay off while the save runs, so a second tap cannot start another save.
        // Only a cancelled video edit turns them back on.
        doneButton.setEnabled(false);
        cancelButton.setEnabled(false);

        // Nothing to apply: the input goes back as it is.
        if (!hasEdit()) {
            finishWithFile(filePath);
            return;
        }

        if (isVideoFile()) {
            editVideo(VideoEditor.getInstance(getApplicationContext()), new EditorProgressCallback(), new VideoEditorProtocol.EditCompleteCallback() {
                @Override
                public void onComplete(Object result) {
                    if (result == null) {
                        finishWithError();
                    } else {
                        finishWithFile((String) result);
                    }
                }

                @Override
                public void onCancel() {
                    doneButton.setEnabled(true);
                    cancelButton.setEnabled(true);
                }

                @Override
                public boolean isCancelled() {
                    // This side never reports the edit as cancelled.
                    return false;
                }
            });
            return;
        }

        showProgressDialog("Processing...");
        Uri uri = Uri.parse(filePath);
        try {
            // The full-size picture, turned upright by its EXIF orientation.
            Bitmap bitmap = AppUtils.getBitmapFromURI(this, uri, Integer.MAX_VALUE);
            bitmap = ExifUtil.rotateBitmap(uri.getPath(), bitmap);
            // The same hooks as the preview, now run on the full-size picture, so the overlay is
            // drawn at its real size.
            Bitmap result = editBitmap(bitmap);
            Bitmap overlay = createOverlay(result.getWidth(), result.getHeight());
            if (overlay != null) {
                result = overlayImages(result, overlay);
            }
            // The result arrives through this callback, and the progress dialog stays until then.
            AppUtils.saveBitmapToTemp(result, false, new AppUtils.SaveImageTaskResponse() {
                @Override
                public void onSaveImageTaskCompleted(String imagePath) {
                    hideProgressDialog();
                    finishWithFile(imagePath);
                }

                @Override
                public void onSaveImageTaskError() {
                    hideProgressDialog();
                    finishWithError();
                }
            });
        } catch (Exception | OutOfMemoryError e) {
            // Out-of-memory errors are caught too, since the full-size bitmap can be large. Either
            // way the screen closes with an error.
            Log.e(TAG, "Error editing image", e);
            hideProgressDialog();
            finishWithError();
        }
    }

    /**
     * The tool's edit on a video: its FFmpeg filter, else its overlay laid over every frame.
     */
    protected void editVideo(VideoEditor editor, EditorProgressCallback progress, VideoEditorProtocol.EditCompleteCallback complete) {
        String filter = videoFilter();
        // A filter takes precedence: a tool that gives both a filter and an overlay only has its
        // filter applied.
        if (filter != null) {
            editor.filterVideo(filePath, filter, progress, complete);
            return;
        }
        // The overlay is drawn at the size of the video's frame shown in the preview.
        Drawable frame = thumbPreview.getDrawable();
        // Falls back to the video layout's size when the preview frame has no usable size.
        int width = frame != null && frame.getIntrinsicWidth() > 0 ? frame.getIntrinsicWidth() : videoLayout.getWidth();
        int height = frame != null && frame.getIntrinsicHeight() > 0 ? frame.getIntrinsicHeight() : videoLayout.getHeight();
        Bitmap overlay = width > 0 && height > 0 ? createOverlay(width, height) : null;
        // With no overlay, or no size to draw one at, the input path is returned as if nothing
        // changed.
        if (overlay == null) {
            finishWithFile(filePath);
            return;
        }
        try {
            File overlayFile = File.createTempFile("overlay", ".png", getCacheDir());
            // The stream is closed before the editor reads the file, so the PNG is complete.
            try (FileOutputStream out = new FileOutputStream(overlayFile)) {
                overlay.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            editor.overlayImage(filePath, overlayFile.getAbsolutePath(), progress, complete);
        } catch (Exception e) {
            Log.e(TAG, "Error writing overlay", e);
            finishWithError();
        }
    }
}
