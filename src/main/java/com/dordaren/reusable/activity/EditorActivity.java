/*
 * Base activity for screens that edit a photo or video held at filePath. It shows a still preview
 * scaled to the container, sizes the TextureView so the video fits its container at the video's
 * aspect ratio, and hands the TextureView's surface to the MediaPlayer. A modal progress dialog is
 * shown and hidden on the UI thread, either directly or through EditorProgressCallback during edit
 * operations. onPause dismisses and drops the dialog and sets wasPaused, and onResume then reloads
 * the preview. Subclasses must assign the view fields, filePath and mediaPlayer, because the
 * shared methods skip their work or read these fields when they are null or unset.
 */
package com.dordaren.reusable.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dordaren.reusable.R;
import com.dordaren.reusable.utils.AppUtils;
import com.dordaren.reusable.utils.ExifUtil;
import com.dordaren.reusable.video.VideoEditorProtocol;

import java.lang.ref.WeakReference;

/**
 * Base video/photo editor class containing all the common and shared elements needed to be implemented
 by video/photo
 */
public class EditorActivity extends BBCFragmentActivity implements TextureView.SurfaceTextureListener {
    protected static final int SHOW_PROGRESS = 5354;
    protected ImageView thumbPreview;
    protected TextureView videoView;
    protected RelativeLayout videoContainer;
    protected RelativeLayout videoLayout;

    protected Button cancelButton, doneButton;
    /**
     * Last position requested through seekTo, recorded even when no player exists yet.
     */
    protected int stopPosition = 0;

    protected ProgressDialog progressDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Set listeners to UI elements
     */
    public void setUpListeners() {

    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish() so the closing transition uses these slide animations.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    protected final MessageHandler mMessageHandler = new MessageHandler(this);
    protected MediaPlayer mediaPlayer;
    protected int mDuration = 0;
    protected boolean isPlaying = false;

    /**
     * Adapter that lets edit operations drive the shared progress dialog; onStart creates and
     * shows it, and onFinish hides it.
     */
    public class EditorProgressCallback implements VideoEditorProtocol.EditProgressCallback {

        @Override
        public void onProgress(final String message) {

            EditorActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Progress updates reuse an existing dialog only; if none was created by
                    // onStart or showProgressDialog, the message is dropped.
                    if (progressDialog != null) {
                        if(!progressDialog.isShowing()) {
                            progressDialog.show();
                        }
                        progressDialog.setMessage(message);

                    }
                }
            });

        }

        @Override
        public void onStart(String message) {

            showProgressDialog(message);

        }

        @Override
        public void onFinish(String message) {

            hideProgressDialog();
        }
    }

    public void showProgressDialog(String msg) {
        showProgressDialog(msg, null);
    }


    public void showProgressDialog(final String msg, final DialogInterface.OnCancelListener cancelListener) {

        // Display modal dialog to avoid user event


        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (progressDialog == null) {
                    // Created lazily and then reused across calls until onPause clears it.
                    progressDialog = new ProgressDialog(EditorActivity.this, R.style.AppCompatAlertDialogStyle);
                }


                //Adding this flag to keep the screen on
                progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);



                progressDialog.setTitle(null);

                progressDialog.setMessage(msg);
                progressDialog.show();

                // disable screen touch
                progressDialog.setCanceledOnTouchOutside(false);
                // The dialog can be cancelled with the back button but not by touching outside it.
                progressDialog.setCancelable(true);

                // A null listener leaves any listener set by an earlier call in place.
                if (cancelListener != null) {
                    progressDialog.setOnCancelListener(cancelListener);
                }
            }
        });
    }

    // Hide progress dialog
    public void hideProgressDialog() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only dismisses; the dialog object stays for reuse by the next show.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }catch (Exception ex) {
                    Log.e("VideoEditorActivity", "Error dismissing dialog: " + ex.getLocalizedMessage());
                }
            }
        });
    }



    @SuppressWarnings("deprecation")
    public static class MessageHandler extends Handler {
        @NonNull
        private final WeakReference<EditorActivity> mView;

        public MessageHandler(EditorActivity view) {
            mView = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            EditorActivity view = mView.get();
            // Reposts itself every 15 ms while the player is playing, and stops once the player
            // stops or the activity has been collected; something else must send the first message
            // to start the loop.
            if (view != null && view.mediaPlayer != null && view.mediaPlayer.isPlaying()) {
                sendEmptyMessageDelayed(0, 15);
            }
        }
    }

    /**
     * Set by onPause and consumed by onResume to decide whether the preview must be reloaded.
     */
    boolean wasPaused = false;
    public  void loadThumbnail(boolean resuming){

        if (videoView != null && videoLayout != null) {

            wasPaused = false;
            isPlaying = false;

            // Waits 500 ms, then defers the bitmap load until videoLayout's next layout pass so
            // its measured width and height are available.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    final Uri fileUri = Uri.parse(filePath);


                    videoLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                            new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {

                                    // Removing the listener first makes the load run once per call
                                    // instead of on every later layout.
                                    videoLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);



                                    try{
                                        // The larger side bounds the decoded bitmap; for example,
                                        // a 1080x1920 layout passes 1920.
                                        int maxDimen = Math.max(videoLayout.getWidth(),videoLayout.getHeight());


                                        Bitmap bm = AppUtils.getBitmapFromURI(EditorActivity.this,fileUri, maxDimen);
                                        // The rotation is read from the file's EXIF data using the
                                        // URI path, so the preview matches the stored orientation.
                                        bm =ExifUtil.rotateBitmap(fileUri.getPath(),bm);
                                        thumbPreview.setImageDrawable(null);
                                        thumbPreview.setImageBitmap(bm);

                                        // The still image replaces the video view until something
                                        // else shows the video again.
                                        thumbPreview.setVisibility(View.VISIBLE);
                                        //hide the video view
                                        videoView.setVisibility(View.GONE);

                                        thumbPreview.invalidate();


                                    }catch(Exception ex){
                                        Log.e("VideoEditorActivity", "Error loading image",ex);
                                    }

                                    thumbPreview.getViewTreeObserver().addOnGlobalLayoutListener(
                                            new ViewTreeObserver.OnGlobalLayoutListener() {
                                                @Override
                                                public void onGlobalLayout() {
                                                    // This also runs only once, after the preview has
                                                    // been laid out, so updateImageLayout sees its final
                                                    // size.
                                                    thumbPreview.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                                                    updateImageLayout();


                                                }
                                            });

                                    thumbPreview.requestLayout();


                                }
                            });



                    videoLayout.requestLayout();

                }
            }, 500);

        }

    }


    /**
     * Hook that subclasses override to position overlays on the preview; it does nothing here.
     */
    public void updateImageLayout(){
        //overwrite in sub classes
    }

    public void updateVideoViewLayout() {
        // Set video dimensions to match availability
        if (videoView == null || mediaPlayer == null) {
            return;
        }
        RelativeLayout layout = videoLayout;
        // Uses measured sizes, so this should be called after videoLayout has been laid out.
        int maxWidth = layout.getMeasuredWidth();
        int maxHeight = layout.getMeasuredHeight();

        float maxAspect = (float) maxWidth / (float) maxHeight;

        // Check aspect ratio of video
        ViewGroup.LayoutParams lp = videoView.getLayoutParams();

        // Example: a 1920x1080 video gives an aspect of about 1.778.
        float videoAspect = (float) mediaPlayer.getVideoWidth() / mediaPlayer.getVideoHeight();

        // Both orientation branches apply the same rule. If the video is relatively wider than the
        // container, it fills the width; otherwise it fills the height. Example: a 1080x1920
        // container (aspect 0.5625) with a 1920x1080 video gives 1080 x 607. A 720x1280 video
        // (0.5625) is not wider, so it gets 1080 x 1920.
        if (videoAspect >= 1) {

            // landscape orientation
            if (videoAspect > maxAspect) {
                // stretch to full width maintain aspect ratio
                lp.width = maxWidth;
                lp.height = (int) ((float) maxWidth / videoAspect);
            } else {
                // stretch to full height maintain aspect ratio
                lp.width = (int) ((float) maxHeight * videoAspect);
                lp.height = maxHeight;
            }
        } else {
            // portrait orientation
            if (videoAspect > maxAspect) {
                //stretch width to fill and adjust height to maintain aspect ratio
                lp.width = maxWidth;
                lp.height = (int) ((float) maxWidth / videoAspect);
            } else {

                //stretch and fill height, and adjust width to maintain aspect ratio
                lp.width = (int) ((float) maxHeight * videoAspect);
                lp.height = maxHeight;
            }
        }


        videoView.setLayoutParams(lp);

        // The container is asked to lay out again so the new child size takes effect.
        layout.requestLayout();

    }

    /**
     * Produces a new bitmap with bm1's size and config, with bm2 drawn over it from the top-left
     * corner; any part of bm2 beyond bm1's bounds is clipped.
     */
    public Bitmap overlayImages(Bitmap bm1, Bitmap bm2){


         Bitmap bitmap = Bitmap.createBitmap(bm1.getWidth(), bm1.getHeight(), bm1.getConfig());
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(bm1, new Matrix(), null);
        canvas.drawBitmap(bm2, new Matrix(), null);


        return bitmap;


    }

    /**
     * The player only receives a surface if it already exists; otherwise onSurfaceTextureUpdated
     * attaches it later.
     */
    public  void onSurfaceTextureAvailable(SurfaceTexture s, int width, int height) {

        if(mediaPlayer!=null) {
            Surface surface = new Surface(s);
            mediaPlayer.setSurface(surface);

        }
    }

    @Override
    public  void onSurfaceTextureSizeChanged(SurfaceTexture s, int width, int height){
        if(mediaPlayer!=null){
            Surface surface = new Surface(s);
            mediaPlayer.setSurface(surface);

        }

    }

    protected String filePath;
    protected boolean shouldClearOnPause = true;
    @Override
    public void onPause(){
        // The dialog is dismissed and cleared so the next show builds a fresh one.
        super.onPause();

        //dismiss the progress dialog
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        wasPaused = true;

    }
    @Override
    public void onResume(){
        super.onResume();

        if(wasPaused){
            // Reloads the preview, because onPause leaves the view state unknown.
            loadThumbnail(true);


        }

        // Reset here as well, although loadThumbnail also clears it when its views exist.
        wasPaused = false;

    }



    @Override
    public  boolean onSurfaceTextureDestroyed(SurfaceTexture s){
        isPlaying = false;
        return true;
    }

    // The player that the update callback has already given a surface to.
    private MediaPlayer surfaceAttachedPlayer;

    @Override
    public  void onSurfaceTextureUpdated(SurfaceTexture s) {

        // Attaches at most once per player instance, avoiding a new Surface on every frame.
        if (mediaPlayer !=null && mediaPlayer != surfaceAttachedPlayer) {

            surfaceAttachedPlayer = mediaPlayer;

            Surface surface = new Surface(s);

            mediaPlayer.setSurface(surface);

        }

    }

    public void seekTo(int position, MediaPlayer.OnSeekCompleteListener seekComplete){
        if(mediaPlayer!=null){
            mediaPlayer.seekTo(position);
            if(seekComplete!=null){
                // The listener is attached only when one is given, so a listener from an earlier
                // call stays active otherwise.
                mediaPlayer.setOnSeekCompleteListener(seekComplete);
            }
        }

        stopPosition = position;
    }


    // finish activity on Home icon press
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The Up/home button closes the screen with the slide-out animation, and the event is
        // still passed to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);

    }

}
