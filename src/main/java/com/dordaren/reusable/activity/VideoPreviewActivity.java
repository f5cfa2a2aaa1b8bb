/*
 * Runs an editing hub for one photo or video. onCreate reads the media path from the launching
 * intent, shows a preview, and offers tool buttons. Each button starts a separate editing activity
 * for a result and passes it the current path. Each tool sends back a new path under "DESTURL";
 * onActivityResult then swaps filePath to that path, deletes the earlier intermediate file if a
 * tool created it during this session, and reloads the preview. A clicked tool stays highlighted
 * until its result arrives. Done returns the latest path to the caller with RESULT_OK, and cancel
 * returns RESULT_CANCELED.
 */
package com.dordaren.reusable.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.annotation.Nullable;

import com.dordaren.reusable.R;
import com.dordaren.picstitch.analytics.AnalyticsEvent;
import com.dordaren.picstitch.analytics.AnalyticsLogger;
import com.dordaren.reusable.ui.IconButton;
import com.dordaren.reusable.utils.AppUtils;
import com.safedk.android.utils.Logger;

import java.io.File;

import life.knowledge4.videotrimmer.view.TimeLineView;

/**
 * Extends VideoEditorActivity, which supplies the preview fields assigned in onCreate (filePath,
 * videoView, playButton, the timeline views, mDuration) along with loadVideo, isVideoFile and
 * onVideoPrepared.
 */
public class VideoPreviewActivity extends VideoEditorActivity  {

    private static final String TAG = "VideoPreview";

    /**
     * Header label; onCreate changes its text to "Image Editor" when the file is not a video.
     */
    private TextView previewViewLabel;

    /**
     * Each tool button starts one editing activity. Only some of the buttons are shown, depending
     * on whether the file is a video.
     */
    private IconButton enhanceToolButton;
    private IconButton filterToolButton;
    private IconButton trimToolButton;
    private IconButton audioToolButton;
    private IconButton textToolButton;
    private IconButton stickerToolButton;
    private IconButton drawToolButton;
    private IconButton memeToolButton;
    private IconButton watermarkToolButton;
    private IconButton cropToolButton;
    private IconButton framesToolButton;
    private IconButton overlaysToolButton;
    private IconButton blurToolButton;
    private IconButton whitenToolButton;
    private IconButton redeyeToolButton;
    private IconButton splashToolButton;
    private IconButton focusToolButton;
    private IconButton speedToolButton;
    private IconButton rotateToolButton;
    private IconButton cutoutButton;

    /**
     * Wraps the thumbnail strip; onCreate hides it for images.
     */
    private View thumbLayout;

    /**
     * True only while filePath names a file that an editing tool produced in this session. The
     * file the caller passed in is never deleted, because this flag stays false until the first
     * accepted edit replaces filePath.
     */
    private boolean shouldDeleteCurrentFile;
    private String rewardId;
    /**
     * Read from the launching intent and only forwarded to the filter tool, unchanged. It is null
     * if the caller did not supply it.
     */
    private String filterPackId;
    /**
     * Forwarded to the filter tool under the same "SUPPLIES_APIKEY" key it arrived with; it may be
     * null.
     */
    private String apiKey;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_videopreview);

        // The extras are read before any view setup, so filePath is already assigned when
        // isVideoFile, setUpListeners and loadVideo run below.
        Intent intent = getIntent();
        if (intent != null) {
            filePath = intent.getStringExtra("EXTRA_PHOTOVIDEO_PATH");
            filterPackId = intent.getStringExtra("FILTER_PACK_ID");
            apiKey = intent.getStringExtra("SUPPLIES_APIKEY");
        }

        // Starts false so the caller's original file survives the first edit.
        shouldDeleteCurrentFile = false;

        videoContainer = (RelativeLayout) findViewById(R.id.videoContainer);
        videoView = (TextureView) findViewById(R.id.videoView);
        playButton = (Button) findViewById(R.id.btPlay);
        videoLayout = (RelativeLayout) findViewById(R.id.videoLayout);
        previewViewLabel = (TextView) findViewById(R.id.previewViewLabel);

        cancelButton = (Button) findViewById(R.id.btCancel);

        doneButton = (Button) findViewById(R.id.btDone);
        // Only the done button gets the accent color; cancel keeps its layout color.
        doneButton.setTextColor(AppUtils.fetchAccentColor(this));


        mTimeLineView = (TimeLineView) findViewById(R.id.timeLineView);
        mHolderTopView = (SeekBar) findViewById(R.id.handlerTop);
        mTextTime = (TextView) findViewById(R.id.textTime);
        mTextTimeRemaining = (TextView) findViewById(R.id.textTimeRemaining);

        enhanceToolButton = (IconButton) findViewById(R.id.enhanceToolButton);
        filterToolButton = (IconButton) findViewById(R.id.filterToolButton);
        trimToolButton = (IconButton) findViewById(R.id.trimToolButton);
        audioToolButton = (IconButton) findViewById(R.id.audioToolButton);
        textToolButton = (IconButton) findViewById(R.id.textToolButton);
        stickerToolButton = (IconButton) findViewById(R.id.stickerToolButton);
        drawToolButton = (IconButton) findViewById(R.id.drawToolButton);
        memeToolButton = (IconButton) findViewById(R.id.memeToolButton);
        watermarkToolButton = (IconButton) findViewById(R.id.watermarkToolButton);
        cropToolButton = (IconButton) findViewById(R.id.cropToolButton);
        framesToolButton = (IconButton) findViewById(R.id.framesToolButton);
        overlaysToolButton = (IconButton) findViewById(R.id.overlaysToolButton);
        blurToolButton = (IconButton) findViewById(R.id.blurToolButton);
        whitenToolButton = (IconButton) findViewById(R.id.whitenToolButton);
        redeyeToolButton = (IconButton) findViewById(R.id.redeyeToolButton);
        splashToolButton = (IconButton) findViewById(R.id.splashToolButton);
        focusToolButton = (IconButton) findViewById(R.id.focusToolButton);
        speedToolButton = (IconButton) findViewById(R.id.speedToolButton);
        rotateToolButton = (IconButton) findViewById(R.id.rotateToolButton);
        cutoutButton = (IconButton) findViewById(R.id.cutoutButton);
        thumbPreview = (ImageView) findViewById(R.id.thumbPreview);
        thumbLayout = findViewById(R.id.thumbLayout);

        // The branch splits the tools by media type: trim, audio, speed and cutout, plus the
        // thumbnail strip and play button, appear only for video. Blur, whiten, redeye, splash and
        // focus appear only for images. setUpListeners uses the same test, so hidden buttons never
        // get a click listener.
        if (!isVideoFile()) {
            trimToolButton.setVisibility(View.GONE);
            audioToolButton.setVisibility(View.GONE);
            speedToolButton.setVisibility(View.GONE);
            cutoutButton.setVisibility(View.GONE);
            thumbLayout.setVisibility(View.GONE);
            playButton.setVisibility(View.GONE);
            previewViewLabel.setText("Image Editor");
        } else {
            blurToolButton.setVisibility(View.GONE);
            whitenToolButton.setVisibility(View.GONE);
            redeyeToolButton.setVisibility(View.GONE);
            splashToolButton.setVisibility(View.GONE);
            focusToolButton.setVisibility(View.GONE);


        }

        // Views must be bound before this point, because the listener, margin and font setup all
        // dereference the fields assigned above. loadVideo(false) runs last so the preview loads
        // after the UI is ready.
        setUpListeners();
        setUpMargins();
        useCustomFont();
        loadVideo(false);
    }

    //region Custom Font
    public void useCustomFont() {
        // Applies the primary font to the text-bearing views only. The icon tool buttons are left
        // alone. This must run after onCreate has bound these views, or the calls hit null fields.
        Typeface tf = AppUtils.getPrimaryFont(this);
        cancelButton.setTypeface(tf);
        previewViewLabel.setTypeface(tf);
        doneButton.setTypeface(tf);
        mTextTime.setTypeface(tf);
        mTextTimeRemaining.setTypeface(tf);
    }
    //endregion



    //region Listeners
    @Override
    public void setUpListeners() {
        // The superclass registers its own listeners first. This override then adds a click
        // handler for each tool button and for done and cancel.
        super.setUpListeners();

        enhanceToolButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The highlight marks which tool is open. onActivityResult clears all highlights
                // when the tool returns, whether it succeeded or was cancelled.
                enhanceToolButton.highlight(true);
                // The current filePath is read at click time, so the tool always gets the latest
                // edited file, not the path from the intent.
                startEnhanceActivity(filePath);
            }
        });
        filterToolButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterToolButton.highlight(true);
                startFilterActivity(filePath);
            }
        });
        // Video-only tools get listeners only for video files, matching the visibility rules in
        // onCreate.
        if (isVideoFile()) {
            trimToolButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    trimToolButton.highlight(true);
                    startTrimActivity(filePath);
                }
            });
            audioToolButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    audioToolButton.highlight(true);
                    startAudioActivity(filePath);
                }
            });

            speedToolButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    speedToolButton.highlight(true);
                    startPlaybackSpeedActivity(filePath);
                }
            });

            cutoutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cutoutButton.highlight(true);
                    // Cutout opens the same trimmer as trim, with a flag extra set; see
                    // startCutoutActivity.
                    startCutoutActivity(filePath);
                }
            });
        }


        textToolButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textToolButton.highlight(true);
                startTextActivity(filePath);
            }
        });
        stickerToolButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stickerToolButton.highlight(true);
                startStickerActivity(filePath);
            }
        });
        drawToolButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawToolButton.highlight(true);
                startDrawActivity(filePath);
            }
        });
        memeToolButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                memeToolButton.highlight(true);
                startMemeActivity(filePath);
            }
        });
        watermarkToolButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                watermarkToolButton.highlight(true);
                startWatermarkActivity(filePath);
            }
        });

        cropToolButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cropToolButton.highlight(true);
                startCropActivity(filePath);
            }
        });
        framesToolButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                framesToolButton.highlight(true);
                startFramesActivity(filePath);
            }
        });
        overlaysToolButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                overlaysToolButton.highlight(true);
                startOverlaysActivity(filePath);
            }
        });
        // Image-only tools are wired only when the file is not a video; their buttons are hidden
        // otherwise.
        if (!isVideoFile()) {
            blurToolButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    blurToolButton.highlight(true);
                    startBlurActivity(filePath);
                }
            });
            whitenToolButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    whitenToolButton.highlight(true);
                    startWhitenActivity(filePath);
                }
            });
            redeyeToolButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    redeyeToolButton.highlight(true);
                    startRedeyeActivity(filePath);
                }
            });
            splashToolButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    splashToolButton.highlight(true);
                    startSplashActivity(filePath);
                }
            });
            focusToolButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    focusToolButton.highlight(true);
                    startFocusActivity(filePath);
                }
            });
        }


        rotateToolButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rotateToolButton.highlight(true);
                startRotateReflectActivity(filePath);
            }
        });

        // Done and cancel are the only ways out that set an explicit result; both finish this
        // activity.
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDoneClicked();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCancelClicked();
            }
        });

    }

    /**
     * Resets every tool button, including those hidden for the current media type. This is
     * harmless, because onCreate binds all twenty fields whatever the type.
     */
    private void clearButtonHighlights() {
        enhanceToolButton.highlight(false);
        filterToolButton.highlight(false);
        trimToolButton.highlight(false);
        audioToolButton.highlight(false);
        textToolButton.highlight(false);
        stickerToolButton.highlight(false);
        drawToolButton.highlight(false);
        memeToolButton.highlight(false);
        watermarkToolButton.highlight(false);
        cropToolButton.highlight(false);
        framesToolButton.highlight(false);
        overlaysToolButton.highlight(false);
        blurToolButton.highlight(false);
        whitenToolButton.highlight(false);
        redeyeToolButton.highlight(false);
        splashToolButton.highlight(false);
        focusToolButton.highlight(false);
        speedToolButton.highlight(false);
        rotateToolButton.highlight(false);
        cutoutButton.highlight(false);
    }

    private void onDoneClicked() {
        Intent intent = new Intent();
        intent.putExtra("DESTURL", filePath);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Cancel returns an empty intent with RESULT_CANCELED; the caller gets no path.
     */
    private void onCancelClicked() {
        Intent intent = new Intent();
        setResult(Activity.RESULT_CANCELED, intent);
        finish();
    }
    //endregion



    //region Modules

    private void startTrimActivity(String filePath) {

        // Every launcher follows the same pattern: put the path under "EXTRA_PHOTOVIDEO_PATH",
        // start the tool for a result with its own request code, slide in from the right, then log
        // an analytics event. The request code must also appear in onActivityResult's case list,
        // or the returned path is ignored. Trim uses 4000.
        Intent intent = new Intent(VideoPreviewActivity.this, TrimmerActivity.class);
        intent.putExtra("EXTRA_PHOTOVIDEO_PATH", filePath);
        ComponentActivity activity = VideoPreviewActivity.this;
        safedk_ComponentActivity_startActivityForResult_400537aeb948a6492f65a13e4d0b0824(activity, intent, 4000);
        // overridePendingTransition must follow the start call to affect that transition.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        //Log analytics
        AnalyticsLogger.logEvent(AnalyticsEvent.Category.VIDEO_EDITOR.toString(), AnalyticsEvent.Action.LAUNCHTRIM.toString());

    }
    private void startPlaybackSpeedActivity(String filePath) {

        Intent intent = new Intent(VideoPreviewActivity.this, PlaybackSpeedActivity.class);
        intent.putExtra("EXTRA_PHOTOVIDEO_PATH", filePath);
        ComponentActivity activity = VideoPreviewActivity.this;
        // 4001 is the speed tool's request code; the tool is offered only for video.
        safedk_ComponentActivity_startActivityForResult_400537aeb948a6492f65a13e4d0b0824(activity, intent, 4001);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        //Log analytics
        AnalyticsLogger.logEvent(AnalyticsEvent.Category.VIDEO_EDITOR.toString(), AnalyticsEvent.Action.LAUNCHSPEED.toString());

    }

    private void startMemeActivity(String filePath) {

        Intent intent = new Intent(VideoPreviewActivity.this, MemeActivity.class);
        intent.putExtra("EXTRA_PHOTOVIDEO_PATH", filePath);
        ComponentActivity activity = VideoPreviewActivity.this;
        // Meme uses 4018. Like the other tools offered for both media types, it picks the
        // analytics category with isVideoFile.
        safedk_ComponentActivity_startActivityForResult_400537aeb948a6492f65a13e4d0b0824(activity, intent, 4018);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        //Log analytics
        AnalyticsLogger.logEvent((isVideoFile() ? AnalyticsEvent.Category.VIDEO_EDITOR.toString() : AnalyticsEvent.Category.IMAGE_EDITOR.toString()), AnalyticsEvent.Action.LAUNCHMEME.toString());

    }

    private void startWatermarkActivity(String filePath) {

        Intent intent = new Intent(VideoPreviewActivity.this, WatermarkActivity.class);
        intent.putExtra("EXTRA_PHOTOVIDEO_PATH", filePath);
        ComponentActivity activity = VideoPreviewActivity.this;
        // Watermark uses request code 4011.
        safedk_ComponentActivity_startActivityForResult_400537aeb948a6492f65a13e4d0b0824(activity, intent, 4011);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        //Log analytics
        AnalyticsLogger.logEvent((isVideoFile() ? AnalyticsEvent.Category.VIDEO_EDITOR.toString() : AnalyticsEvent.Category.IMAGE_EDITOR.toString()), AnalyticsEvent.Action.LAUNCHWATERMARK.toString());

    }
    private void startRotateReflectActivity(String filePath) {

        Intent intent = new Intent(VideoPreviewActivity.this, RotateReflectActivity.class);
        intent.putExtra("EXTRA_PHOTOVIDEO_PATH", filePath);
        ComponentActivity activity = VideoPreviewActivity.this;
        // Rotate/reflect uses 4002 and is offered for both photos and videos.
        safedk_ComponentActivity_startActivityForResult_400537aeb948a6492f65a13e4d0b0824(activity, intent, 4002);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        //Log analytics
        AnalyticsLogger.logEvent((isVideoFile() ? AnalyticsEvent.Category.VIDEO_EDITOR.toString() : AnalyticsEvent.Category.IMAGE_EDITOR.toString()), AnalyticsEvent.Action.LAUNCHROTATE.toString());

    }

    private void startCropActivity(String filePath) {

        Intent intent = new Intent(VideoPreviewActivity.this, CropActivity.class);
        intent.putExtra("EXTRA_PHOTOVIDEO_PATH", filePath);
        ComponentActivity activity = VideoPreviewActivity.this;
        // Crop uses request code 4003.
        safedk_ComponentActivity_startActivityForResult_400537aeb948a6492f65a13e4d0b0824(activity, intent, 4003);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        //Log analytics
        AnalyticsLogger.logEvent((isVideoFile() ? AnalyticsEvent.Category.VIDEO_EDITOR.toString() : AnalyticsEvent.Category.IMAGE_EDITOR.toString()), AnalyticsEvent.Action.LAUNCHCROP.toString());

    }
    private void startFramesActivity(String filePath) {

        Intent intent = new Intent(VideoPreviewActivity.this, FrameActivity.class);
        intent.putExtra("EXTRA_PHOTOVIDEO_PATH", filePath);
        ComponentActivity activity = VideoPreviewActivity.this;
        // Frames uses 4020.
        safedk_ComponentActivity_startActivityForResult_400537aeb948a6492f65a13e4d0b0824(activity, intent, 4020);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        //Log analytics
        AnalyticsLogger.logEvent((isVideoFile() ? AnalyticsEvent.Category.VIDEO_EDITOR.toString() : AnalyticsEvent.Category.IMAGE_EDITOR.toString()), AnalyticsEvent.Action.LAUNCHFRAMES.toString());

    }
    private void startOverlaysActivity(String filePath) {

        Intent intent = new Intent(VideoPreviewActivity.this, OverlayActivity.class);
        intent.putExtra("EXTRA_PHOTOVIDEO_PATH", filePath);
        ComponentActivity activity = VideoPreviewActivity.this;
        // Overlays uses 4019.
        safedk_ComponentActivity_startActivityForResult_400537aeb948a6492f65a13e4d0b0824(activity, intent, 4019);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        //Log analytics
        AnalyticsLogger.logEvent((isVideoFile() ? AnalyticsEvent.Category.VIDEO_EDITOR.toString() : AnalyticsEvent.Category.IMAGE_EDITOR.toString()), AnalyticsEvent.Action.LAUNCHOVERLAYS.toString());

    }

    private void startBlurActivity(String filePath) {

        // Blur, whiten, redeye and splash all open CustomBlendActivity with request code 4021. The
        // "EXTRA_BLENDTYPE" string selects the effect, so onActivityResult cannot tell which of
        // the four returned. This does not matter, because all four are handled the same way.
        Intent intent = new Intent(VideoPreviewActivity.this, CustomBlendActivity.class);
        intent.putExtra("EXTRA_PHOTOVIDEO_PATH", filePath);
        intent.putExtra("EXTRA_BLENDTYPE", "blur");
        ComponentActivity activity = VideoPreviewActivity.this;
        safedk_ComponentActivity_startActivityForResult_400537aeb948a6492f65a13e4d0b0824(activity, intent, 4021);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        //Log analytics
        AnalyticsLogger.logEvent(AnalyticsEvent.Category.IMAGE_EDITOR.toString(), AnalyticsEvent.Action.LAUNCHBLUR.toString());
    }
    private void startWhitenActivity(String filePath) {

        Intent intent = new Intent(VideoPreviewActivity.this, CustomBlendActivity.class);
        intent.putExtra("EXTRA_PHOTOVIDEO_PATH", filePath);
        // Same activity and request code as blur; only the blend type string "whiten" differs.
        intent.putExtra("EXTRA_BLENDTYPE", "whiten");
        ComponentActivity activity = VideoPreviewActivity.this;
        safedk_ComponentActivity_startActivityForResult_400537aeb948a6492f65a13e4d0b0824(activity, intent, 4021);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        //Log analytics
        AnalyticsLogger.logEvent(AnalyticsEvent.Category.IMAGE_EDITOR.toString(), AnalyticsEvent.Action.LAUNCHWHITEN.toString());
    }
    private void startRedeyeActivity(String filePath) {

        Intent intent = new Intent(VideoPreviewActivity.this, CustomBlendActivity.class);
        intent.putExtra("EXTRA_PHOTOVIDEO_PATH", filePath);
        // Same activity and request code as blur, with blend type "redeye".
        intent.putExtra("EXTRA_BLENDTYPE", "redeye");
        ComponentActivity activity = VideoPreviewActivity.this;
        safedk_ComponentActivity_startActivityForResult_400537aeb948a6492f65a13e4d0b0824(activity, intent, 4021);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        //Log analytics
        AnalyticsLogger.logEvent(AnalyticsEvent.Category.IMAGE_EDITOR.toString(), AnalyticsEvent.Action.LAUNCHREDEYE.toString());
    }

    private void startFocusActivity(String filePath) {

        // Focus has its own activity and request code 4022. Unlike the other image tools, it sends
        // no blend type.
        Intent intent = new Intent(VideoPreviewActivity.this, FocusActivity.class);
        intent.putExtra("EXTRA_PHOTOVIDEO_PATH", filePath);
        ComponentActivity activity = VideoPreviewActivity.this;
        safedk_ComponentActivity_startActivityForResult_400537aeb948a6492f65a13e4d0b0824(activity, intent, 4022);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        //Log analytics
        AnalyticsLogger.logEvent(AnalyticsEvent.Category.IMAGE_EDITOR.toString(), AnalyticsEvent.Action.LAUNCHFOCUS.toString());
    }

    private void startSplashActivity(String filePath) {

        Intent intent = new Intent(VideoPreviewActivity.this, CustomBlendActivity.class);
        intent.putExtra("EXTRA_PHOTOVIDEO_PATH", filePath);
        // Same activity and request code as blur, with blend type "splash".
        intent.putExtra("EXTRA_BLENDTYPE", "splash");
        ComponentActivity activity = VideoPreviewActivity.this;
        safedk_ComponentActivity_startActivityForResult_400537aeb948a6492f65a13e4d0b0824(activity, intent, 4021);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        //Log analytics
        AnalyticsLogger.logEvent(AnalyticsEvent.Category.IMAGE_EDITOR.toString(), AnalyticsEvent.Action.LAUNCHSPLASH.toString());
    }

    private void startDrawActivity(String filePath) {

        Intent intent = new Intent(VideoPreviewActivity.this, DrawActivity.class);
        intent.putExtra("EXTRA_PHOTOVIDEO_PATH", filePath);
        ComponentActivity activity = VideoPreviewActivity.this;
        // Draw uses request code 4004.
        safedk_ComponentActivity_startActivityForResult_400537aeb948a6492f65a13e4d0b0824(activity, intent, 4004);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        //Log analytics
        AnalyticsLogger.logEvent((isVideoFile() ? AnalyticsEvent.Category.VIDEO_EDITOR.toString() : AnalyticsEvent.Category.IMAGE_EDITOR.toString()), AnalyticsEvent.Action.LAUNCHDRAW.toString());

    }

    private void startStickerActivity(String filePath) {

        Intent intent = new Intent(VideoPreviewActivity.this, StickerActivity.class);
        intent.putExtra("EXTRA_PHOTOVIDEO_PATH", filePath);
        ComponentActivity activity = VideoPreviewActivity.this;
        // Sticker uses request code 4005.
        safedk_ComponentActivity_startActivityForResult_400537aeb948a6492f65a13e4d0b0824(activity, intent, 4005);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        //Log analytics
        AnalyticsLogger.logEvent((isVideoFile() ? AnalyticsEvent.Category.VIDEO_EDITOR.toString() : AnalyticsEvent.Category.IMAGE_EDITOR.toString()), AnalyticsEvent.Action.LAUNCHSTICKER.toString());

    }
    private void startTextActivity(String filePath) {

        Intent intent = new Intent(VideoPreviewActivity.this, TextActivity.class);
        intent.putExtra("EXTRA_PHOTOVIDEO_PATH", filePath);
        ComponentActivity activity = VideoPreviewActivity.this;
        // Text uses request code 4006.
        safedk_ComponentActivity_startActivityForResult_400537aeb948a6492f65a13e4d0b0824(activity, intent, 4006);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        //Log analytics
        AnalyticsLogger.logEvent((isVideoFile() ? AnalyticsEvent.Category.VIDEO_EDITOR.toString() : AnalyticsEvent.Category.IMAGE_EDITOR.toString()), AnalyticsEvent.Action.LAUNCHTEXT.toString());

    }

    private void startEnhanceActivity(String filePath) {

        Intent intent = new Intent(VideoPreviewActivity.this, EnhanceActivity.class);
        intent.putExtra("EXTRA_PHOTOVIDEO_PATH", filePath);
        ComponentActivity activity = VideoPreviewActivity.this;
        // Enhance uses 4017.
        safedk_ComponentActivity_startActivityForResult_400537aeb948a6492f65a13e4d0b0824(activity, intent, 4017);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        //Log analytics
        AnalyticsLogger.logEvent((isVideoFile() ? AnalyticsEvent.Category.VIDEO_EDITOR.toString() : AnalyticsEvent.Category.IMAGE_EDITOR.toString()), AnalyticsEvent.Action.LAUNCHENHANCE.toString());

    }
    private void startFilterActivity(String filePath) {

        Intent intent = new Intent(VideoPreviewActivity.this, FilterActivity.class);
        intent.putExtra("EXTRA_PHOTOVIDEO_PATH", filePath);
        // The filter tool is the only one that also receives the pack id and key this activity got
        // from its own caller. Null values are forwarded as they are.
        intent.putExtra("FILTER_PACK_ID", filterPackId);
        intent.putExtra("SUPPLIES_APIKEY", apiKey);
        ComponentActivity activity = VideoPreviewActivity.this;
        // Filter uses request code 4007.
        safedk_ComponentActivity_startActivityForResult_400537aeb948a6492f65a13e4d0b0824(activity, intent, 4007);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        //Log analytics
        AnalyticsLogger.logEvent((isVideoFile() ? AnalyticsEvent.Category.VIDEO_EDITOR.toString() : AnalyticsEvent.Category.IMAGE_EDITOR.toString()), AnalyticsEvent.Action.LAUNCHFILTER.toString());

    }


    private void startAudioActivity(String filePath) {

        Intent intent = new Intent(VideoPreviewActivity.this, AudioActivity.class);
        intent.putExtra("EXTRA_PHOTOVIDEO_PATH", filePath);
        ComponentActivity activity = VideoPreviewActivity.this;
        // Audio uses 4008 and is offered only for video.
        safedk_ComponentActivity_startActivityForResult_400537aeb948a6492f65a13e4d0b0824(activity, intent, 4008);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        //Log analytics
        AnalyticsLogger.logEvent(AnalyticsEvent.Category.VIDEO_EDITOR.toString(), AnalyticsEvent.Action.LAUNCHAUDIO.toString());

    }

    private void startCutoutActivity(String filePath) {

        // Cutout reuses TrimmerActivity and its request code 4000. The only difference is the
        // boolean "EXTRA_TRIMMER_CUTOUT" set to true, so trim and cutout results are
        // indistinguishable here and are handled the same way.
        Intent intent = new Intent(VideoPreviewActivity.this, TrimmerActivity.class);
        intent.putExtra("EXTRA_PHOTOVIDEO_PATH", filePath);
        intent.putExtra("EXTRA_TRIMMER_CUTOUT", true);
        ComponentActivity activity = VideoPreviewActivity.this;
        safedk_ComponentActivity_startActivityForResult_400537aeb948a6492f65a13e4d0b0824(activity, intent, 4000);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        //Log analytics
        AnalyticsLogger.logEvent(AnalyticsEvent.Category.VIDEO_EDITOR.toString(), AnalyticsEvent.Action.LAUNCHCUTOUT.toString());

    }
    //endregion




    //region Callbacks
    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any cancelled tool leaves filePath and the delete flag untouched; only the highlight is
        // reset.
        if (resultCode == Activity.RESULT_CANCELED) {
            clearButtonHighlights();
            return;
        }

        // These are the request codes the launchers use. Codes 4000 and 4021 are each shared by
        // several tools. A result whose code is not listed here, or one with no data or no
        // "DESTURL", goes straight to clearing highlights.
        switch (requestCode) {
            case 4017:
            case 4007:
            case 4000:
            case 4008:
            case 4006:
            case 4005:
            case 4004:
            case 4001:
            case 4018:
            case 4011:
            case 4002:
            case 4003:
            case 4021:
            case 4020:
            case 4019:
            case 4022:
                if (data != null) {
                    String newFilePath = data.getStringExtra("DESTURL");
                    if (newFilePath != null) {
                        Log.v(TAG, "Returned file: " + newFilePath);

                        if (!newFilePath.contains("file://")) {
                            newFilePath = "file://" + newFilePath;
                        }
                        // A tool that changed nothing returns the file it was given: that file is
                        // kept, and so is the delete flag.
                        if (newFilePath.replace("file://", "").equals(filePath.replace("file://", ""))) {
                            clearButtonHighlights();
                            return;
                        }
                        // Trace: input A, then trim returns B. The flag is false, so A is kept;
                        // filePath becomes B and the flag becomes true. Filter then returns C. The
                        // flag is true, so B is deleted and filePath becomes C. Done then returns
                        // C.
                        if (shouldDeleteCurrentFile) {
                            // filePath carries a file:// prefix, File needs the plain path
                            File originalFile = new File(filePath.replace("file://", ""));
                            // The existence check avoids calling delete on a file a tool may
                            // already have removed or moved; the result of delete is not checked.
                            if (originalFile.exists()) {
                                originalFile.delete();
                            }
                        }
                        // filePath and the flag are updated only after the old file is handled,
                        // because the delete step reads the previous filePath.
                        filePath = newFilePath;
                        shouldDeleteCurrentFile = true;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Reloads the preview from the new filePath. onCreate's first load
                                // passes false instead.
                                loadVideo(true);
                            }
                        });
                    }
                }
                // falls through: highlights are cleared in every case
            default:
                // Reached by the fall-through and by unlisted request codes, so every
                // non-cancelled result also clears the highlights.
                clearButtonHighlights();
        }
    }

    @Override
    public void onVideoPrepared() {
        super.onVideoPrepared();
        // Hides trim when the prepared duration is 1000 or less. For example, mDuration 1000 hides
        // the button and 1001 shows it again. The check runs after every load, so edits that
        // shorten or lengthen the video update the button.
        if (mDuration <= 1000) {
            trimToolButton.setVisibility(View.GONE);
        } else {
            trimToolButton.setVisibility(View.VISIBLE);
        }
    }
    //endregion

    public static void safedk_ComponentActivity_startActivityForResult_400537aeb948a6492f65a13e4d0b0824(ComponentActivity activity, Intent intent, int requestCode) {
        // Writes a debug log line naming the startActivityForResult call before forwarding it.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/activity/ComponentActivity;->startActivityForResult(Landroid/content/Intent;I)V");
        // A null intent is dropped without starting anything and without telling the caller. The
        // launchers here always build a new intent, so they never reach this branch.
        if (intent == null) {
            return;
        }
        // Starts the activity on the activity passed in, using the given request code. That code
        // comes back to onActivityResult to identify the result.
        activity.startActivityForResult(intent, requestCode);
    }
}
