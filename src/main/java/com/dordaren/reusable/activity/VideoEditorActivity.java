/*
 * Base activity for previewing a video or still image and scrubbing through it. The view fields
 * are public and are not assigned here, and most uses skip a field that is null. loadVideo either
 * creates a MediaPlayer that renders onto the TextureView or, for a non-video path, decodes the
 * file into thumbPreview. While a video plays, MessageHandler polls the player about every 15 ms
 * and pushes the position through mListeners to the seek bar and time labels, while seek-bar drags
 * pause, seek and update stopPosition. Pausing extracts a still frame at stopPosition through the
 * VideoEditor singleton, and the progress dialog with EditorProgressCallback reports long edit
 * operations.
 */
package com.dordaren.reusable.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dordaren.reusable.R;
import com.dordaren.reusable.utils.AppUtils;
import com.dordaren.reusable.utils.ExifUtil;
import com.dordaren.reusable.video.VideoEditor;
import com.dordaren.reusable.video.VideoEditorProtocol;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import life.knowledge4.videotrimmer.interfaces.OnProgressVideoListener;
import life.knowledge4.videotrimmer.utils.TrimVideoUtils;
import life.knowledge4.videotrimmer.view.TimeLineView;

public class VideoEditorActivity extends BBCFragmentActivity implements TextureView.SurfaceTextureListener {

    /**
     * Path or URI string of the media; it decides video versus image through AppUtils.isVideoFile
     * and is parsed with Uri.parse for playback, timeline thumbnails and frame extraction.
     */
    public String filePath;
    /**
     * Last known playback position in milliseconds. pauseVideo sets it from the player, and every
     * seekTo call sets it even when no player exists; it is the time used for the extracted
     * placeholder frame.
     */
    public int stopPosition = 0;

    /** Texture view used for the video preview. */
    public TextureView videoView;
    public ImageView thumbPreview; // Thumbnail used before players loads video frame
    public Button playButton;

    public Button cancelButton;
    public Button doneButton;


    /** Thumbnail view interface */
    public TimeLineView mTimeLineView;
    /**
     * Seek bar whose progress is treated as thousandths of mDuration; with a 120000 ms video a
     * progress of 250 maps to 30000 ms.
     */
    public SeekBar mHolderTopView;
    /**
     * Receivers of each progress tick from notifyProgressUpdate; null until setUpListeners creates
     * it with one listener that moves the seek bar and time labels.
     */
    public List<OnProgressVideoListener> mListeners;

    /**
     * Current player, or null when no video is loaded; clearVideo releases it and loadVideo
     * replaces it after a delay, so uses check for null first.
     */
    public MediaPlayer mediaPlayer;
    /**
     * Drives the repeating progress poll while playback runs.
     */
    public final MessageHandler mMessageHandler = new MessageHandler(this);


    public RelativeLayout videoLayout;
    public RelativeLayout videoContainer;
    public TextView mTextTime;
    public TextView mTextTimeRemaining;

    /**
     * Message code for the progress poll; playVideo posts it and pauseVideo removes pending ones.
     */
    public static final int SHOW_PROGRESS = 5354;

    /**
     * Reused across showProgressDialog calls; onPause dismisses it and sets it to null, so the
     * next show builds a new one.
     */
    public ProgressDialog progressDialog;

    /**
     * Video length in milliseconds from the prepared player; while it is 0 setProgressBarPosition
     * does nothing.
     */
    public int mDuration = 0;
    /**
     * Set by playVideo and cleared by pause, load and clear; isVideoPlaying also asks the player,
     * so after playback completes with this still true it reports not playing.
     */
    public boolean isPlaying = false;
    /**
     * True between onPause and the next onResume, which then reloads the video.
     */
    public boolean wasPaused = false;
    /**
     * When false, onPause keeps the player alive; onResume still calls loadVideo, which clears it
     * first.
     */
    public boolean shouldClearOnPause = true;


    /***** PLAYBACK ACTIVITY METHODS */

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Called right after finish so the closing uses these slide animations instead of the
        // default ones.
        super.finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }


    /***** TEXTURE LISTENERS *****/


    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Update the texture of the media player with this latest surface texture
        if ( null != mediaPlayer) {
            // A new Surface is wrapped around each texture the view hands over; without a player
            // nothing is attached, and the prepared callback in loadVideo or
            // onSurfaceTextureUpdated attaches it later.
            Surface s = new Surface( surface );
            mediaPlayer.setSurface(s);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        if ( null != mediaPlayer) {
            // Reattaches the player after a resize so it keeps rendering onto the current texture.
            Surface s = new Surface( surface );
            mediaPlayer.setSurface(s);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // The player is released along with its surface, and returning true lets the TextureView
        // release the SurfaceTexture itself.
        clearVideo();
        isPlaying = false;
        return true;
    }

    // The player that the update callback has already given a surface to.
    private MediaPlayer surfaceAttachedPlayer;

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        // Comparing with surfaceAttachedPlayer makes this per-frame callback attach each new
        // player only once instead of creating a Surface on every frame.
        if ( null != mediaPlayer && mediaPlayer != surfaceAttachedPlayer) {
            surfaceAttachedPlayer = mediaPlayer;
            Surface s = new Surface( surface );
            mediaPlayer.setSurface(s);
        }
    }



    /***** VIDEO VIEW METHODS *****/

    public void setUpMargins() {
        // Pulls the seek bar outward by its thumb's minimum width on each side through negative
        // margins, so it overhangs the timeline at both ends; a 40 px thumb gives side margins of
        // -40.
        if (mHolderTopView != null) {
            int offsetThumbs = mHolderTopView.getThumb().getMinimumWidth();

            RelativeLayout.LayoutParams lp_holderTopView = (RelativeLayout.LayoutParams) mHolderTopView.getLayoutParams();
            lp_holderTopView.setMargins(0 - offsetThumbs, 0, 0 - offsetThumbs, 0);
            mHolderTopView.setLayoutParams(lp_holderTopView);
        }

        if (mTimeLineView != null) {
            RelativeLayout.LayoutParams lp_timeline = (RelativeLayout.LayoutParams) mTimeLineView.getLayoutParams();
            // The timeline keeps zero margins, so the seek bar overhangs it by the thumb width.
            lp_timeline.setMargins(0, 0, 0, 0);
            mTimeLineView.setLayoutParams(lp_timeline);
        }
    }

    public void setUpListeners() {
        // Rebuilt on each call, so listeners added earlier are dropped.
        mListeners = new ArrayList<>();

        mListeners.add(new OnProgressVideoListener() {
            @Override
            public void updateProgress(int time, int max, float scale) {
                // Each poll tick from notifyProgressUpdate(true) lands here with the player
                // position in milliseconds.
                updateVideoProgress(time);
            }
        });


        // Tapping the container or the play button toggles between playVideo and pauseVideo.
        if (videoContainer != null) {
            videoContainer.setClickable(true);
            videoContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    togglePlayback();
                }
            });
        }

        if (playButton != null) {
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    togglePlayback();
                }
            });
        }

        if (mHolderTopView != null) {
            mHolderTopView.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Fires for drags and for programmatic setProgress calls from the poll; only
                    // user changes seek, while the time labels follow either way.
                    onPlayerIndicatorSeekChanged(progress, fromUser);
                    // Converts progress back to milliseconds: a 120000 ms duration and progress
                    // 250 give 30000.
                    setTimeVideo((int) (mDuration * progress / 1000L));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Pausing at the start of a drag removes pending poll messages, so the poll
                    // stops moving the bar under the user's finger.
                    onPlayerIndicatorSeekStart();
                    if ( null != videoView ) {
                        videoView.setBackground(null);
                    }
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // onPlayerIndicatorSeekStop leaves stopPosition at the released seek target,
                    // so the label shows that position before the subclass hook runs.
                    onPlayerIndicatorSeekStop(seekBar);
                    setTimeVideo(stopPosition);
                    onSeekStopped();
                }
            });
        }

        if ( null != videoView) {
            videoView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // Only the release of a touch toggles playback; returning false leaves the
                    // event unconsumed for other handlers.
                    if ( event.getAction() == MotionEvent.ACTION_UP ) {
                        if ( isVideoPlaying() ) {
                            pauseVideo();
                        } else {
                            playVideo();
                        }
                    }

                    return false;
                }
            });
        }
    }

    public void showProgressDialog(String message) {
        // With no cancel listener, cancelling the dialog cancels the running FFmpeg command.
        showProgressDialog(message, null);
    }

    public void showProgressDialog(String message, DialogInterface.OnCancelListener onCancelListener) {
        // All dialog work is posted to the UI thread, so callers on any thread can use this.
        VideoEditorActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(VideoEditorActivity.this, R.style.AppCompatAlertDialogStyle);
                }
                // Keeps the screen awake while the dialog is showing, so the display does not
                // sleep during a long edit.
                progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                progressDialog.setTitle(null);
                progressDialog.setMessage(message);
                progressDialog.show();
                // Outside touches do not cancel it but the back key does, which runs the cancel
                // listener chosen below.
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(true);

                if (onCancelListener != null) {
                    progressDialog.setOnCancelListener(onCancelListener);
                } else {
                    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Default cancel action stops the FFmpeg command running in the shared
                            // VideoEditor instance.
                            VideoEditor.getInstance(getApplicationContext()).cancelFFmpegCommand();
                        }
                    });
                }
            }
        });
    }

    public void hideProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Dismiss failures are logged rather than thrown, and the dialog reference is kept
                // for reuse.
                try {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    Log.e("VideoEditorActivity", "Error dismissing dialog: " + e.getLocalizedMessage());
                }
            }
        });
    }

    public boolean isVideoPlaying() {
        // Both the flag and the player must agree; a player that finished on its own keeps
        // isPlaying true but reports not playing here.
        if ( null == mediaPlayer) { return false; }
        return isPlaying && mediaPlayer.isPlaying();
    }


    public void setSeekBarPosition() {
        // Moves the bar and the player back to 0, which also resets stopPosition to 0.
        setProgressBarPosition(0);
        seekTo(0);
    }

    public void updateVideoProgress(int time) {
        // Nothing is shown without a video view; otherwise the bar, if present, and the time
        // labels follow the position.
        if (videoView == null) {
            return;
        }

        if (mHolderTopView != null) {
            setProgressBarPosition(time);
        }

        setTimeVideo(time);
    }

    public void setProgressBarPosition(int position) {
        if (mDuration > 0 && mHolderTopView != null) {
            // Maps milliseconds to thousandths of the duration in long arithmetic: 30000 of 120000
            // gives 250.
            long pos = 1000L * position / mDuration;
            mHolderTopView.setProgress((int) pos);
        }
    }

    public void generateThumbPlaceholder() {
        if (thumbPreview != null) {
            // Asks VideoEditor for the frame at stopPosition and shows it in place of the texture
            // view, so a paused or freshly loaded video displays a still image; playVideo reverses
            // this swap.
            VideoEditor.getInstance(getApplicationContext()).extractFrame(filePath, stopPosition, new VideoEditorProtocol.EditCompleteCallback() {
                @Override
                public void onCancel() {
                    // Do nothing
                }

                @Override
                public void onComplete(Object outputPath) {
                    if (outputPath != null) {
                        // The callback's result is treated as the file path of the extracted frame
                        // image.
                        Bitmap bitmap = BitmapFactory.decodeFile((String) outputPath);

                        thumbPreview.setImageBitmap(bitmap);
                        thumbPreview.setVisibility(View.VISIBLE);
                        videoView.setVisibility(View.GONE);

                        // Waits for the next layout pass with the new bitmap before calling the
                        // subclass hook, removing itself so it runs once.
                        thumbPreview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                thumbPreview.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                updateImageLayout();
                            }
                        });
                        thumbPreview.requestLayout();
                    } else {
                        Log.e("CropActivity", "No frame found!");
                    }
                }

                @Override
                public boolean isCancelled() {
                    return false;
                }
            });
        }
    }

    /**
     * Hook called after a placeholder or still image has been laid out; empty here.
     */
    public void updateImageLayout() {
        // Implemented in subclass
    }

    /**
     * Draws bmp2 over bmp1 at the top-left corner without scaling, onto a new bitmap sized and
     * configured like bmp1, so parts of bmp2 beyond bmp1's size are cut off; neither input is
     * changed.
     */
    public Bitmap overlayImages(Bitmap bmp1, Bitmap bmp2) {
        Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());
        Canvas canvas = new Canvas(bmOverlay);
        Matrix identity = new Matrix();

        canvas.drawBitmap(bmp1, identity, null);
        canvas.drawBitmap(bmp2, identity, null);

        return bmOverlay;
    }

    public void onVideoPrepared() {
        // Called once per load from the prepared callback, after mDuration is set.
        generateThumbPlaceholder();

        // Set the video to stop and return to start upon completing.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                // On completion the player rewinds to the start and the play button returns;
                // isPlaying is not touched here.
                mediaPlayer.seekTo(0);
                fadeInPlayButton();
            }
        });
    }


    public void onSeekStopped() {
        // Implemented in subclass
    }

    /**
     * Static with a weak reference, so queued messages do not keep the activity alive after it is
     * gone.
     */
    public static class MessageHandler extends Handler {

        @NonNull
        private final WeakReference<VideoEditorActivity> mView;

        public MessageHandler(VideoEditorActivity view) {
            mView = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            // Ends the loop when the activity has been collected or the player cleared.
            VideoEditorActivity view = mView.get();
            if (view == null) {
                return;
            }

            if ( null == view.mediaPlayer) { return; }

            // Each tick pushes the player position to all listeners, then re-posts itself after 15
            // ms only while the player is still playing, so the loop ends by itself when playback
            // pauses or completes.
            view.notifyProgressUpdate(true);
            if (view.mediaPlayer.isPlaying()) {
                sendEmptyMessageDelayed(SHOW_PROGRESS, 15);
            }
        }
    }


    /***** MEDIA PLAYER *****/

    public void clearVideo() {
        // For a non-video path nothing is released, and mediaPlayer and isPlaying are left as they
        // are.
        if ( !isVideoFile() ) { return; }

        if ( null != mediaPlayer ) {
            if ( mediaPlayer.isPlaying() ) {
                // Stop, detach the surface, reset and release run in that order; a released player
                // cannot be used again, so the field is nulled below.
                mediaPlayer.stop();
            }

            // Clear surface
            mediaPlayer.setSurface(null);
            mediaPlayer.setDisplay(null);

            // Release so the system can clean up the resource
            mediaPlayer.reset();
            mediaPlayer.release();
        }

        mediaPlayer = null;
        isPlaying = false;
    }

    public void resetTimeRemaining() {
        // Posted to the UI thread; the elapsed label goes to 00:00 and the remaining label shows
        // the full duration with a minus sign.
        if (mTextTime != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mTextTime.setText("00:00");
                }
            });
        }
        if (mTextTimeRemaining != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String time = "-" + TrimVideoUtils.stringForTime(mDuration);
                    mTextTimeRemaining.setText(time);
                }
            });
        }
    }


    public boolean isVideoFile() {
        // Chooses between the video path and the still-image path throughout this class.
        return AppUtils.isVideoFile(filePath);
    }

    public void loadVideo(final boolean layoutImmediately) {
        // Does nothing until both the texture view and its container exist.
        if ( null == videoView || null == videoLayout ) { return; }

        wasPaused = false;

        // The old player is released before the delayed load, and isPlaying is cleared again
        // because clearVideo skips that for non-video paths.
        clearVideo();

        isPlaying = false;

        // The Handler uses the calling thread's looper, so the load runs 500 ms later on that same
        // thread.
        final Handler handler = new Handler();
        final long delay = 500L; //milliseconds
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                final Uri fileUri = Uri.parse(filePath);
                if ( isVideoFile() ) {
                    // MediaPlayer.create returns null when the file cannot be opened, and then the
                    // load stops here.
                    mediaPlayer = MediaPlayer.create(VideoEditorActivity.this, fileUri);
                    if ( null == mediaPlayer ) { return; }

                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            // Cleared first so this setup runs once for this player.
                            mediaPlayer.setOnPreparedListener(null);

                            // Set the endpoint for the video
                            mDuration = mediaPlayer.getDuration();
                            resetTimeRemaining();

                            // With layoutImmediately the existing texture and measured sizes are
                            // used at once, as on resume; otherwise sizing and timeline thumbnails
                            // wait for the next layout pass.
                            if ( layoutImmediately ) {
                                // Get the surface texture
                                SurfaceTexture surface = videoView.getSurfaceTexture();

                                // Update the texture of the media player with this texture
                                if ( null != surface) {
                                    // Attached here because an already existing texture gets no
                                    // new availability callback.
                                    Surface s = new Surface( surface );
                                    mediaPlayer.setSurface(s);
                                }

                                updateVideoViewLayout();

                                if ( mTimeLineView != null ) {

                                    Uri videoUri = Uri.parse(filePath);
                                    mTimeLineView.refreshThumbs(videoUri);
                                }
                            } else {

                                // Watch for video player layout to update
                                videoLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                    // Removed on first call, so sizing happens once, after
                                    // videoLayout has measured dimensions.
                                    @Override
                                    public void onGlobalLayout() {
                                        videoLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                        updateVideoViewLayout();
                                    }
                                });
                                videoLayout.requestLayout();

                                if (mTimeLineView != null) {

                                    // Thumbnails are requested once, only after the timeline has
                                    // been laid out.
                                    mTimeLineView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                        @Override
                                        public void onGlobalLayout() {
                                            mTimeLineView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                                            Uri videoUri = Uri.parse(filePath);
                                            mTimeLineView.refreshThumbs(videoUri);
                                        }
                                    });
                                    mTimeLineView.requestLayout();
                                }
                            }

                            // onVideoPrepared starts the placeholder extraction with the
                            // stopPosition held before setSeekBarPosition resets it to 0.
                            onVideoPrepared();
                            setSeekBarPosition();
                            isPlaying = false;

                            // Registers this activity for texture callbacks only if no listener is
                            // set, leaving a listener installed elsewhere in place.
                            if ( null == videoView.getSurfaceTextureListener() ) {
                                videoView.setSurfaceTextureListener(VideoEditorActivity.this);
                            }
                        }
                    });
                } else {
                    // Still-image path: once videoLayout has a size, passes its longer side to
                    // getBitmapFromURI, rotates the result with ExifUtil and shows it instead of
                    // the texture view.
                    videoLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            videoLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                            // Set the layout
                            try {
                                int max = Math.max(videoLayout.getWidth(), videoLayout.getHeight());
                                Bitmap b = AppUtils.getBitmapFromURI(VideoEditorActivity.this, fileUri, max);
                                b = ExifUtil.rotateBitmap(fileUri.getPath(), b);
                                thumbPreview.setImageDrawable(null);
                                thumbPreview.setImageBitmap(b);
                                thumbPreview.setVisibility(View.VISIBLE);
                                videoView.setVisibility(View.GONE);
                                thumbPreview.invalidate();
                            } catch (Exception e) {
                                // A failed decode is logged, and the layout hook below is still
                                // registered.
                                Log.e("VideoEditorActivity", "Error loading image", e);
                            }

                            // Update the overlay after the image is set up
                            thumbPreview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                // Runs the subclass hook once the image has been laid out.
                                @Override
                                public void onGlobalLayout() {
                                    thumbPreview.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    updateImageLayout();
                                }
                            });
                            thumbPreview.requestLayout();
                        }
                    });

                    // Call the listener
                    videoLayout.requestLayout();
                }
            }
        }, delay);
    }

    public void updateVideoViewLayout() {
        // Sizes the texture view to fit inside videoLayout while keeping the video's aspect ratio;
        // videoLayout is not null-checked here and must already be measured.
        if ( null == videoView || null == mediaPlayer) { return; }

        // Update the video view layout
        int w = videoLayout.getMeasuredWidth();
        int h = videoLayout.getMeasuredHeight();
        // Width over height of the available frame, compared with the video's own aspect below.
        float frameAspect = ((float) w) / ((float) h);

        // Update the layout params for the video view
        ViewGroup.LayoutParams params = videoView.getLayoutParams();
        float videoAspect = (float) mediaPlayer.getVideoWidth() / (float) mediaPlayer.getVideoHeight();

        if ( videoAspect >= 1.0f ) { // Landscape
            // A video relatively wider than the frame fills its width: in a 1080x1920 frame
            // (0.5625) a 1920x1080 video (1.78) becomes 1080x607.
            if ( videoAspect > frameAspect ) {
                // Scale by width
                params.width = w;
                params.height = (int) (w / videoAspect);
            } else {
                // Scale by height
                params.width = (int) (h * videoAspect);
                // Otherwise it fills the height: in a 1920x1080 frame (1.78) a 1440x1080 video
                // (1.33) becomes 1440x1080.
                params.height = h;
            }
        } else {    // Portrait
            // A portrait video wider than the frame fills its width; otherwise the full height.
            // For example, a 720x1280 video (aspect 0.5625) with h 1600 gets width 900.
            if ( videoAspect > frameAspect ) {
                params.width = w;
                params.height = (int) (w / videoAspect);
            } else {
                // Scale by height
                params.width = (int) (h * videoAspect);
                params.height = h;
            }
        }

        videoView.setLayoutParams(params);
        videoLayout.requestLayout();
    }


    /***** ACTIVITY PAUSING AND RESUMING *****/

    @Override
    public void onPause() {
        // By default releases the player, stops timeline thumbnail requests and dismisses and
        // forgets the dialog; wasPaused makes onResume reload.
        super.onPause();

        if ( shouldClearOnPause ) {
            clearVideo();
        }

        if ( null != mTimeLineView ) {
            mTimeLineView.cancelRequests = true;
        }

        if ( null != progressDialog ) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        wasPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only a resume after a pause reloads, using the existing layout; the first resume after
        // creation loads nothing here.
        if ( wasPaused ) {
            loadVideo(true);
        }
        wasPaused = false;

        if ( null != mTimeLineView ) {
            // Lets the timeline fetch thumbnails again after onPause blocked them.
            mTimeLineView.cancelRequests = false;
        }
    }

    public void fadeOutPlayButton() {
        if ( null == playButton ) { return; }
        // Fades out over 500 ms, then leaves the button invisible so it keeps its space in the
        // layout.
        AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(500L);
        playButton.startAnimation(anim);
        playButton.setVisibility(View.INVISIBLE);
    }

    public void fadeInPlayButton() {
        if ( null == playButton ) { return; }
        // Made visible before the 500 ms fade-in starts so the animation shows.
        playButton.setVisibility(View.VISIBLE);
        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(500L);
        playButton.startAnimation(anim);
    }

    public void togglePlayback() {
        // Same toggle used by the container, the play button and the video view's touch listener.
        if ( isVideoPlaying() ) {
            pauseVideo();
        } else {
            playVideo();
        }
    }

    public void playVideo() {
        // Does nothing before a player exists; starting swaps the still placeholder out for the
        // live texture.
        if ( null == videoView || null == mediaPlayer) { return; }
        Log.i("PlaybackSpeed", "Play");

        if ( null != thumbPreview ) {
            thumbPreview.setVisibility(View.GONE);
        }
        videoView.setVisibility(View.VISIBLE);
        videoView.setBackground(null);
        mediaPlayer.start();

        fadeOutPlayButton();

        // The progress poll starts only when there is a seek bar to drive.
        if (mHolderTopView != null) {
            // Start the progress update loop
            mMessageHandler.sendEmptyMessage(SHOW_PROGRESS);
        }

        isPlaying = true;
    }

    public void pauseVideo() {
        if ( null == videoView || null == mediaPlayer) { return; }
        Log.i("PlaybackSpeed", "Pause");

        // Recorded first so the placeholder frame matches the paused position.
        stopPosition = mediaPlayer.getCurrentPosition();

        // Generate a thumb when the video is paused
        generateThumbPlaceholder();
        // Pausing and removing queued poll messages happen only when the player is actually
        // running; the button and flag are reset either way.
        if ( mediaPlayer.isPlaying() ) {
            mediaPlayer.pause();
            mMessageHandler.removeMessages(SHOW_PROGRESS);
        }

        fadeInPlayButton();

        isPlaying = false;
    }


    /***** SEEKBAR METHODS ****/
    public void seekTo(int stopPosition) {
        seekTo(stopPosition, null);
    }

    public void seekTo(int stopPosition, MediaPlayer.OnSeekCompleteListener onSeekCompleteListener) {
        if ( null != mediaPlayer) {
            // A completion listener is installed only when given, so otherwise an earlier one
            // stays on the player; stopPosition is stored even when no player exists.
            mediaPlayer.seekTo(stopPosition);
            if ( null != onSeekCompleteListener ) {
                mediaPlayer.setOnSeekCompleteListener(onSeekCompleteListener);
            }
        }

        // Also hold the stop position
        this.stopPosition = stopPosition;
    }

    public void onPlayerIndicatorSeekChanged(int progress, boolean fromUser) {
        // Computed in long arithmetic, so 120000 ms at progress 500 gives 60000; only user drags
        // seek the player.
        int  duration = (int) ((long) mDuration * progress / 1000L);
        if (fromUser) {
            seekTo(duration);
        }
    }

    public void onPlayerIndicatorSeekStart() {
        // Stops playback and the poll when a drag begins; notifyProgressUpdate(false) reads the
        // position without notifying listeners.
        pauseVideo();
        notifyProgressUpdate(false);
    }

    public void onPlayerIndicatorSeekStop(@NonNull SeekBar seekBar) {
        // Pauses again, which sets stopPosition to the current position; the seekTo that follows
        // overwrites it with the released target.
        pauseVideo();
        int duration = (int) ((long) mDuration * seekBar.getProgress() / 1000L);
        seekTo(duration, new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                // The listener removes itself after the first completed seek.
                mp.setOnSeekCompleteListener(null);
                notifyProgressUpdate(false);
            }
        });
    }

    public void notifyProgressUpdate(boolean all) {
        if (mediaPlayer == null) {
            return;
        }

        // Current position in milliseconds; listeners receive it with mDuration and a percentage
        // from integer division, so 30000 of 120000 gives 25.
        int position = mediaPlayer.getCurrentPosition();
        float scale = position * 100 / mDuration;
        if (all) {
            // mListeners must already exist from setUpListeners before an all-listener update.
            for (OnProgressVideoListener item : mListeners) {
                item.updateProgress(position, mDuration, scale);
            }
        }
    }

    public void setTimeVideo(int position) {
        // Position 30000 in a 120000 ms video shows 30000 ms as elapsed and 90000 ms with a minus
        // sign as remaining, both formatted by stringForTime.
        if (mTextTime != null) {
            String seconds = TrimVideoUtils.stringForTime(position);
            mTextTime.setText(seconds);
        }

        if (mTextTimeRemaining != null) {
            String time = "-" + TrimVideoUtils.stringForTime(mDuration-position);
            mTextTimeRemaining.setText(time);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home finishes with the slide animation, and the item still passes to the superclass.
        if ( item.getItemId() == android.R.id.home ) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Progress reporter for edit operations that routes start, progress and finish to the shared
     * progress dialog.
     */
    public class EditorProgressCallback implements VideoEditorProtocol.EditProgressCallback {

        @Override
        public void onProgress(final String currentTime) {
            // Updates only an existing dialog, on the UI thread, showing it again if it was
            // hidden; after onPause drops the dialog, progress is ignored until onStart shows a
            // new one.
            VideoEditorActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if ( null != progressDialog ) {
                        if ( !progressDialog.isShowing()) {
                            progressDialog.show();
                        }
                        progressDialog.setMessage(currentTime);
                    }
                }
            });
        }

        @Override
        public void onStart(String message) {
            // Starting an edit shows the dialog with the default cancel action that stops the
            // FFmpeg command.
            showProgressDialog(message);
        }

        @Override
        public void onFinish(String message) {
            // The finish message is not displayed; the dialog is only dismissed.
            hideProgressDialog();
        }
    }

}
