/*
 * Lets the user type top and bottom captions over a photo, or over a video's first frame, and
 * returns the captioned result to the caller. onCreate wires each caption field so every edit is
 * copied into its caption TextView. It then waits for the first layout pass before loading the
 * picture and fitting both the frame and the sticker view to its aspect ratio. On save, the
 * sticker view's content is captured as a bitmap. A photo gets that overlay scaled to its pixel
 * size and merged in; for a video the overlay is written to a temp file and passed to the video
 * editor. The resulting path goes back under the "DESTURL" extra.
 */
package com.dordaren.reusable.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Size;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dordaren.reusable.R;
import com.dordaren.picstitch.analytics.AnalyticsEvent;
import com.dordaren.picstitch.analytics.AnalyticsLogger;
import com.dordaren.reusable.ui.FontAdapter;
import com.dordaren.reusable.utils.AppUtils;
import com.dordaren.reusable.utils.ExifUtil;
import com.dordaren.reusable.utils.KeyboardHeightObserver;
import com.dordaren.reusable.utils.KeyboardHeightProvider;
import com.dordaren.reusable.video.VideoEditor;
import com.dordaren.reusable.video.VideoEditorProtocol;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.StickerView;

import java.io.File;

import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public class MemeActivity extends EditorActivity implements KeyboardHeightObserver {

    /**
     * Shows the photo or extracted video frame; its laid-out size is the container that
     * updateLayout fits the picture into.
     */
    private ImageView memeVideoFrame;
    /**
     * Resized together with memeVideoFrame so both share the picture's aspect ratio; its
     * createBitmap output is the overlay that gets saved.
     */
    private StickerView memeView;
    private TextView topMemeTextView, bottomMemeTextView;
    private EditText memeTopInput;
    private EditText memeBottomInput;
    private FontAdapter fontAdapter;
    /**
     * Started after layout, given this activity as observer only between onResume and onPause, and
     * closed in onDestroy.
     */
    private KeyboardHeightProvider keyboardHeightProvider;
    private RelativeLayout layoutRoot;
    /**
     * Path of the overlay image written for a video save, kept so MemeCompleteCallback can delete
     * it once the editor finishes.
     */
    private String tempOverlayFile;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meme);

        Intent intent = getIntent();
        if (intent != null) {
            // filePath is inherited; without an intent it keeps whatever value the superclass left
            // in it.
            filePath = intent.getStringExtra("EXTRA_PHOTOVIDEO_PATH");
        }

        keyboardHeightProvider = new KeyboardHeightProvider(this);

        layoutRoot = (RelativeLayout) findViewById(R.id.memeMainLayout);
        // Starting the provider is posted rather than called directly, so it runs on the UI thread
        // after onCreate has returned.
        layoutRoot.post(new Runnable() {
            @Override
            public void run() {
                keyboardHeightProvider.start();
            }
        });

        // One Impact typeface is loaded from assets and shared by both caption views.
        Typeface boldTypeface = TypefaceUtils.load(getAssets(), "fonts/impact.ttf");
        topMemeTextView = (TextView) findViewById(R.id.topMemeTextView);
        topMemeTextView.setTypeface(boldTypeface);
        topMemeTextView.invalidate();

        bottomMemeTextView = (TextView) findViewById(R.id.bottomMemeTextView);
        bottomMemeTextView.setTypeface(boldTypeface);
        bottomMemeTextView.invalidate();

        memeVideoFrame = (ImageView) findViewById(R.id.memeVideoFrame);
        memeView = (StickerView) findViewById(R.id.meme_view);

        memeTopInput = (EditText) findViewById(R.id.memeTopTextInput);
        memeTopInput.setInputType(InputType.TYPE_CLASS_TEXT);
        // Consuming Enter on key-down hides the keyboard and drops focus; all other keys,
        // including Enter's key-up, return false and reach the field as usual.
        memeTopInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    dismissKeyboard(memeTopInput);
                    return true;
                }

                return false;
            }
        });
        // Only onTextChanged acts, and it copies the whole field text rather than the changed
        // range, so the caption always matches the input exactly.
        memeTopInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateTopMemeText();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        memeBottomInput = (EditText) findViewById(R.id.memeBottomTextInput);
        memeBottomInput.setInputType(InputType.TYPE_CLASS_TEXT);
        memeBottomInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    dismissKeyboard(memeBottomInput);
                    return true;
                }

                return false;
            }
        });
        memeBottomInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateBottomMemeText();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // These inherited fields must be assigned before setUpListeners, which attaches click
        // handlers to doneButton and cancelButton.
        videoLayout = (RelativeLayout) findViewById(R.id.videoLayoutMeme);
        cancelButton = (Button) findViewById(R.id.btMemeCancel);
        doneButton = (Button) findViewById(R.id.btMemeSave);
        doneButton.setTextColor(AppUtils.fetchAccentColor(this));

        // Order matters: setUpListeners needs memeView and both buttons found above, and loadImage
        // needs memeVideoFrame.
        setUpListeners();
        loadImage();
    }

    private void updateTopMemeText() {
        String text = memeTopInput.getText().toString();
        topMemeTextView.setText(text);
    }

    private void updateBottomMemeText() {
        String text = memeBottomInput.getText().toString();
        bottomMemeTextView.setText(text);
    }

    /**
     * Applies the app's primary font to the two buttons only; the caption views keep the Impact
     * typeface.
     */
    public void useCustomFont() {
        Typeface customFont = AppUtils.getPrimaryFont(this);

        cancelButton.setTypeface(customFont);
        doneButton.setTypeface(customFont);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Detaching the observer keeps a paused activity from receiving height callbacks, while
        // the provider itself stays open until onDestroy.
        keyboardHeightProvider.setKeyboardHeightObserver(null);
    }

    @Override
    public void onResume() {
        super.onResume();

        keyboardHeightProvider.setKeyboardHeightObserver(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        keyboardHeightProvider.close();
    }

    @Override
    public void onKeyboardHeightChanged(int height, int orientation) {
        // Heights are only logged; the layout does not react to the keyboard.
        Log.v("MemeActivity", "Keyboard height: " + height);
    }

    /**
     * The frame has zero width and height until laid out, so loading waits for a global layout
     * pass. The listener removes itself and so runs once per call, and requestLayout makes sure a
     * pass happens. MemeCompleteCallback.onCancel calls this again to reload the picture.
     */
    private void loadImage() {
        ViewTreeObserver vto = memeVideoFrame.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                ViewTreeObserver obs = memeVideoFrame.getViewTreeObserver();
                obs.removeOnGlobalLayoutListener(this);
                updateMemeImage(true);
            }
        });
        memeVideoFrame.requestLayout();
    }

    /**
     * initial decides whether updateLayout resizes the views as well; every call in this class
     * goes through loadImage, which passes true.
     */
    private void updateMemeImage(final boolean initial) {
        // A video shows its first frame, taken by the video editor; the layout follows that frame.
        if (AppUtils.isVideoFile(filePath)) {
            // Frame 0 is extracted asynchronously and decoded with the larger frame side as the
            // size bound; a null result leaves the frame empty and the layout unchanged.
            VideoEditor.getInstance(getApplicationContext()).extractFrame(filePath, 0, new VideoEditorProtocol.EditCompleteCallback() {
                @Override
                public void onComplete(Object framePath) {
                    if (framePath != null) {
                        memeVideoFrame.setImageBitmap(AppUtils.getBitmapFromURI(MemeActivity.this, Uri.parse((String) framePath),
                                Math.max(memeVideoFrame.getWidth(), memeVideoFrame.getHeight())));
                        if (initial) {
                            updateLayout((String) framePath);
                        }
                    }
                }

                @Override
                public void onCancel() {
                }

                @Override
                public boolean isCancelled() {
                    return false;
                }
            });
            return;
        }
        // A still image is decoded with the same size bound, then rotated to match its EXIF
        // orientation read from the URI path. Any failure is logged and shown as a toast, and the
        // layout is left as it is.
        Uri uri = Uri.parse(filePath);
        try {
            Bitmap bitmap = AppUtils.getBitmapFromURI(this,
                    uri, Math.max(memeVideoFrame.getWidth(), memeVideoFrame.getHeight()));
            bitmap = ExifUtil.rotateBitmap(uri.getPath(), bitmap);
            memeVideoFrame.setImageBitmap(bitmap);

            if (initial) {
                updateLayout(filePath);
            }
        } catch (Exception ex) {
            Log.e("MemeActivity", "Error loading image", ex);
            Toast.makeText(MemeActivity.this, "Error loading image", Toast.LENGTH_LONG).show();
        }
    }

    // Fits the image frame and the sticker view to the image's aspect ratio, centred in the container.
    private void updateLayout(String imagePath) {
        Size size = AppUtils.getImageDimensions(this, imagePath);
        float rotation = ExifUtil.getRotation(this, Uri.parse(imagePath));
        // A 90 or 270 degree rotation swaps the displayed width and height; for example, a stored
        // 4000x3000 image rotated 90 becomes 3000x4000, giving a ratio of 0.75.
        if (rotation == 90f || rotation == 270f)
            size = new Size(size.getHeight(), size.getWidth());
        float ratio = (float) size.getWidth() / (float) size.getHeight();

        int frameWidth = memeVideoFrame.getWidth();
        int frameHeight = memeVideoFrame.getHeight();

        float containerRatio = (float) frameWidth / (float) frameHeight;

        ViewGroup.LayoutParams frameParams = memeVideoFrame.getLayoutParams();
        ViewGroup.LayoutParams memeParams = memeView.getLayoutParams();

        // Only the constrained side changes. With a 1080x1200 frame (ratio 0.9) and a 0.75
        // picture, the width becomes 1200*0.75 = 900 and the left edge (1080-900)/2 = 90. With a
        // 1080x1500 frame (ratio 0.72), the height becomes 1080/0.75 = 1440 and the top edge
        // (1500-1440)/2 = 30.
        if (containerRatio > ratio) {
            frameParams.width = (int) (frameHeight * ratio);
            memeParams.width = frameParams.width;

            memeVideoFrame.setLeft((int) ((float) (frameWidth - frameParams.width) / 2f));
            memeView.setLeft((int) ((float) (frameWidth - frameParams.width) / 2f));
        } else {
            frameParams.height = (int) (frameWidth / ratio);
            memeParams.height = frameParams.height;

            memeVideoFrame.setTop((int) ((float) (frameHeight - frameParams.height) / 2f));
            memeView.setTop((int) ((float) (frameHeight - frameParams.height) / 2f));
        }
        // Both views receive identical sizes, so the overlay later captured from memeView has the
        // picture's proportions.
        memeVideoFrame.setLayoutParams(frameParams);
        memeView.setLayoutParams(memeParams);
    }

    @Override
    public void setUpListeners() {
        super.setUpListeners();

        // Each sticker event is only logged; no sticker state is kept here.
        memeView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
            @Override
            public void onStickerAdded(@NonNull Sticker sticker) {
                Log.d("StickerActivity", "onStickerAdded");
            }

            @Override
            public void onStickerClicked(@NonNull Sticker sticker) {
                Log.d("StickerActivity", "onStickerClicked");
            }

            @Override
            public void onStickerDeleted(@NonNull Sticker sticker) {
                Log.d("StickerActivity", "onStickerDeleted");
            }


            @Override
            public void onStickerDragFinished(@NonNull Sticker sticker) {
                Log.d("StickerActivity", "onStickerDragFinished");
            }

            @Override
            public void onStickerZoomFinished(@NonNull Sticker sticker) {
                Log.d("StickerActivity", "onStickerZoomFinished");
            }

            @Override
            public void onStickerFlipped(@NonNull Sticker sticker) {
                Log.d("StickerActivity", "onStickerFlipped");
            }


            @Override
            public void onStickerDoubleTapped(@NonNull Sticker sticker) {
                Log.d("StickerActivity", "onDoubleTapped: double tap will be with two click");

            }

            @Override
            public void onStickerDeselected(@NonNull Sticker sticker) {
                Log.d("StickerActivity", "onStickerDeselected");
            }
        });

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

    private void showKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Hides the soft keyboard through the field's window token, and clears focus so the field no
     * longer shows a caret.
     */
    private void dismissKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        editText.clearFocus();
    }

    private void onCancelClicked() {
        finish();
    }

    /**
     * Both buttons are disabled to block a second save while one is running; only
     * MemeCompleteCallback.onCancel turns them back on.
     */
    private void onSaveClicked() {
        AnalyticsLogger.logEvent(AnalyticsEvent.Category.IMAGE_EDITOR.toString(), AnalyticsEvent.Action.MEME.toString());

        doneButton.setEnabled(false);
        cancelButton.setEnabled(false);

        // With both captions empty nothing is rendered, and the original path is returned with
        // RESULT_OK.
        if (topMemeTextView.getText().length() <= 0 && bottomMemeTextView.getText().length() <= 0) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("DESTURL", filePath);
            setResult(RESULT_OK, resultIntent);
            finish();

            return;
        }

        // The progress dialog stays up until the activity finishes or a video save is cancelled.
        showProgressDialog("Processing...");
        final Bitmap overlay = memeView.createBitmap();
        if (overlay == null) {
            return;
        }

        // A video gets the captions laid over every frame by the video editor.
        if (AppUtils.isVideoFile(filePath)) {
            // The overlay keeps its view size here, and its saved path is remembered in
            // tempOverlayFile for cleanup. A save error goes through
            // MemeCompleteCallback.onCancel, which hides the dialog, re-enables the buttons and
            // reloads the picture.
            AppUtils.saveBitmapToTemp(overlay, true, new AppUtils.SaveImageTaskResponse() {
                @Override
                public void onSaveImageTaskCompleted(String imagePath) {
                    tempOverlayFile = imagePath;
                    VideoEditor.getInstance(getApplicationContext()).overlayImage(filePath, tempOverlayFile, new EditorProgressCallback(), new MemeCompleteCallback());
                }

                @Override
                public void onSaveImageTaskError() {
                    new MemeCompleteCallback().onCancel();
                }
            });
            return;
        }

        Uri uri = Uri.parse(filePath);
        Bitmap bitmap = null;
        try {
            // Decoding with Integer.MAX_VALUE as the bound asks for the full-resolution image, and
            // it is rotated the same way as the preview so the overlay lines up.
            bitmap = AppUtils.getBitmapFromURI(this, uri, Integer.MAX_VALUE);
            bitmap = ExifUtil.rotateBitmap(uri.getPath(), bitmap);

            // The overlay is stretched from view size to pixel size, for example 900x1200 to
            // 3000x4000. Because updateLayout gave the view the image's ratio, the scale is the
            // same on both axes.
            Bitmap resizedOverlay = AppUtils.resizeBitmap(overlay, bitmap.getWidth(), bitmap.getHeight());

            // On success the merged image's new path is returned; on failure the caller gets the
            // original path with RESULT_CANCELED.
            AppUtils.saveBitmapToTemp(overlayImages(bitmap, resizedOverlay), false, new AppUtils.SaveImageTaskResponse() {
                @Override
                public void onSaveImageTaskCompleted(String savePath) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("DESTURL", savePath);
                    setResult(RESULT_OK, resultIntent);
                    finish();
                }

                @Override
                public void onSaveImageTaskError() {
                    Toast.makeText(MemeActivity.this, "Error saving image", Toast.LENGTH_LONG).show();

                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("DESTURL", filePath);
                    setResult(RESULT_CANCELED, resultIntent);
                    finish();
                }
            });
        } catch (Exception ex) {
            Toast.makeText(MemeActivity.this, "Error saving image", Toast.LENGTH_LONG).show();

            Intent resultIntent = new Intent();
            resultIntent.putExtra("DESTURL", filePath);
            setResult(RESULT_CANCELED, resultIntent);
            finish();
        }
    }

    /**
     * Finishes without calling setResult, so the caller receives Android's default RESULT_CANCELED
     * with no data.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Receives the video editor's outcome; isCancelled always answers false, so the editor is
     * never asked to stop early.
     */
    public class MemeCompleteCallback implements VideoEditorProtocol.EditCompleteCallback {
        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public void onComplete(Object result) {
            // The editor's result is taken as the output video path and replaces filePath before
            // it is returned.
            filePath = (String) result;
            Intent resultIntent = new Intent();
            resultIntent.putExtra("DESTURL", filePath);
            setResult(RESULT_OK, resultIntent);
            finish();

            // finish() does not end this method, so the temp overlay is still deleted and the
            // field cleared after the result has been set.
            if (tempOverlayFile != null) {
                File file = new File(tempOverlayFile);
                if (file.exists()) {
                    file.delete();
                }

                tempOverlayFile = null;
            }
        }

        /**
         * Undoes the save state so the user can try again, reloading the picture through a fresh
         * layout pass.
         */
        @Override
        public void onCancel() {
            hideProgressDialog();
            doneButton.setEnabled(true);
            cancelButton.setEnabled(true);
            loadImage();
        }
    }

    /**
     * Two clicks less than 300 ms apart count as a double click; onSingleClick still fires for the
     * first of the pair. Resetting lastClickTime after a double makes a third quick click single:
     * clicks at 1000, 1200 and 1350 ms give single, double, single.
     */
    public abstract class DoubleClickListener implements View.OnClickListener {
        private static final long DOUBLE_CLICK_TIME_DELTA = 300;

        long lastClickTime = 0;

        @Override
        public void onClick(View v) {
            long clickTime = System.currentTimeMillis();
            if (clickTime - lastClickTime < DOUBLE_CLICK_TIME_DELTA) {
                onDoubleClick(v);
                lastClickTime = 0;
                return;
            } else {
                onSingleClick(v);
            }
            lastClickTime = clickTime;
        }

        public abstract void onSingleClick(View v);
        public abstract void onDoubleClick(View v);
    }
}
