/*
 * An image-editing hub screen that receives one image path, hands it to one tool screen at a time,
 * and carries each tool's output forward as the current image. Each visible tool button highlights
 * itself, then starts its tool with startActivityForResult, passing the current path and a request
 * code. onActivityResult reads the returned "DESTURL" path and adopts it as filePath. A new path
 * replaces any intermediate file the hub had adopted earlier, deleting it from disk. Done sends
 * the latest filePath back to the caller under the same "DESTURL" key, and Cancel returns
 * RESULT_CANCELED with no path.
 */
package com.dordaren.reusable.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dordaren.reusable.R;
import com.dordaren.picstitch.analytics.AnalyticsEvent;
import com.dordaren.picstitch.analytics.AnalyticsLogger;
import com.dordaren.reusable.ui.IconButton;
import com.dordaren.reusable.utils.AppUtils;

import java.io.File;

/**
 * filePath, the video and thumbnail views, and the cancel and done buttons are not declared here,
 * so they come from EditorActivity; this class assigns them and shares them with it.
 */
public class PreviewActivity extends EditorActivity {

    /**
     * Title label; onCreate sets it to the fixed text "Image Editor" and useCustomFont applies the
     * primary typeface to it.
     */
    private TextView previewViewLabel;

    /**
     * One button per tool; each visible one launches a single tool screen, and all of them are
     * reset together by clearButtonHighlights.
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
     * Read from the launching intent and forwarded only to the filter tool, under the same extra
     * keys it arrived with.
     */
    private String filterPackId;
    private String apiKey;

    private String rewardId;

    /**
     * False while filePath still points at the image the caller supplied, so that file is never
     * deleted; it becomes true once filePath holds a file returned by a tool, which the hub may
     * then delete when the next tool's output replaces it.
     */
    private boolean shouldDeleteCurrentFile;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The layout must be set before any findViewById call below, or every lookup returns null.
        setContentView(R.layout.activity_videopreview);

        // Get intent params
        Intent intent = getIntent();
        // A missing extra leaves its field null; filterPackId and apiKey are then forwarded as
        // null to the filter tool.
        if(intent != null){
            filePath = intent.getStringExtra("EXTRA_PHOTOVIDEO_PATH");
            filterPackId = intent.getStringExtra("FILTER_PACK_ID");
            apiKey = intent.getStringExtra("SUPPLIES_APIKEY");
        }

        // Starts false so the caller's original file survives the first tool result.
        shouldDeleteCurrentFile = false;

        // Setup UI
        videoContainer = (RelativeLayout) findViewById(R.id.videoContainer);
        // These inherited fields are filled here, before setUpListeners and loadThumbnail run, so
        // the superclass code those calls reach sees the views already bound.
        videoView = (TextureView) findViewById(R.id.videoView);
        videoLayout = (RelativeLayout) findViewById(R.id.videoLayout);
        previewViewLabel = (TextView) findViewById(R.id.previewViewLabel);
        cancelButton = (Button) findViewById(R.id.btCancel);
        doneButton = (Button) findViewById(R.id.btDone);
        // The done button's text color comes from AppUtils.fetchAccentColor, not from the layout.
        doneButton.setTextColor(AppUtils.fetchAccentColor(this));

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

        // Hide the trim, audio, speed and cutout tools
        trimToolButton.setVisibility(View.GONE);
        // These four buttons get no click listeners in setUpListeners, so hiding them leaves them
        // inert; clearButtonHighlights still resets them along with the rest.
        audioToolButton.setVisibility(View.GONE);
        speedToolButton.setVisibility(View.GONE);
        cutoutButton.setVisibility(View.GONE);

        previewViewLabel.setText("Image Editor");

        // Listeners are attached only after every button field above is assigned, since each
        // listener body dereferences its own button.
        setUpListeners();
        useCustomFont();

        loadThumbnail(true);
    }

    /**
     * Applies the AppUtils primary typeface to the three text-bearing views: cancel, title and
     * done.
     */
    public void useCustomFont(){
        Typeface typeface = AppUtils.getPrimaryFont(this);

        cancelButton.setTypeface(typeface);
        previewViewLabel.setTypeface(typeface);
        doneButton.setTypeface(typeface);
    }

    @Override
    public void setUpListeners(){
        // The superclass listeners are set first; the cancel and done listeners assigned below
        // replace any the superclass attached to the same buttons.
        super.setUpListeners();

        enhanceToolButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The highlight marks the tool in use while its screen is open; onActivityResult
                // clears it on every return path, whether canceled, unchanged or replaced.
                enhanceToolButton.highlight(true);

                startEnhanceActivity(filePath);
            }
        });

        filterToolButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterToolButton.highlight(true);

                // filePath is read at click time, so the tool gets the latest adopted image rather
                // than the one passed in at startup.
                startFilterActivity(filePath);
            }
        });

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

        rotateToolButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rotateToolButton.highlight(true);
                startRotateReflectActivity(filePath);
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Done and cancel both finish this activity; only done returns a path.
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
     * Turns off the highlight on all twenty tool buttons, hidden ones included, so the call does
     * not need to know which tool was opened.
     */
    private void clearButtonHighlights(){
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

    private void onDoneClicked(){
        Intent output = new Intent();
        output.putExtra("DESTURL", filePath);
        setResult(RESULT_OK, output);
        finish();
    }

    /**
     * An empty intent is set with RESULT_CANCELED, so the caller receives no path.
     */
    private void onCancelClicked(){
        Intent output = new Intent();
        setResult(RESULT_CANCELED, output);
        finish();
    }

    /**
     * Each launcher follows the same steps: it puts the current path under
     * "EXTRA_PHOTOVIDEO_PATH", starts the tool for a result with its own request code, slides the
     * new screen in from the right, and logs an IMAGE_EDITOR analytics event naming the tool.
     */
    private void startMemeActivity(String filepath) {
        Intent intent = new Intent(this, MemeActivity.class);
        intent.putExtra("EXTRA_PHOTOVIDEO_PATH", filepath);
        // The request code must also appear in the case list of onActivityResult, or this tool's
        // returned path would be ignored.
        startActivityForResult(intent, 4018);
        // Called right after startActivityForResult so that the slide animation replaces the
        // default transition for this launch.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        AnalyticsLogger.logEvent(AnalyticsEvent.Category.IMAGE_EDITOR.toString(), AnalyticsEvent.Action.LAUNCHMEME.toString());
    }

    private void startWatermarkActivity(String filepath) {
        Intent intent = new Intent(this, WatermarkActivity.class);
        intent.putExtra("EXTRA_PHOTOVIDEO_PATH", filepath);
        startActivityForResult(intent, 4011);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        AnalyticsLogger.logEvent(AnalyticsEvent.Category.IMAGE_EDITOR.toString(), AnalyticsEvent.Action.LAUNCHWATERMARK.toString());
    }

    private void startRotateReflectActivity(String filepath) {
        Intent intent = new Intent(this, RotateReflectActivity.class);
        intent.putExtra("EXTRA_PHOTOVIDEO_PATH", filepath);
        startActivityForResult(intent, 4002);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        AnalyticsLogger.logEvent(AnalyticsEvent.Category.IMAGE_EDITOR.toString(), AnalyticsEvent.Action.LAUNCHROTATE.toString());
    }

    private void startCropActivity(String filepath) {
        Intent intent = new Intent(this, CropActivity.class);
        intent.putExtra("EXTRA_PHOTOVIDEO_PATH", filepath);
        startActivityForResult(intent, 4003);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        AnalyticsLogger.logEvent(AnalyticsEvent.Category.IMAGE_EDITOR.toString(), AnalyticsEvent.Action.LAUNCHCROP.toString());
    }

    private void startFramesActivity(String filepath) {
        Intent intent = new Intent(this, FrameActivity.class);
        intent.putExtra("EXTRA_PHOTOVIDEO_PATH", filepath);
        startActivityForResult(intent, 4020);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        AnalyticsLogger.logEvent(AnalyticsEvent.Category.IMAGE_EDITOR.toString(), AnalyticsEvent.Action.LAUNCHFRAMES.toString());
    }

    private void startOverlaysActivity(String filepath) {
        Intent intent = new Intent(this, OverlayActivity.class);
        intent.putExtra("EXTRA_PHOTOVIDEO_PATH", filepath);
        startActivityForResult(intent, 4019);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        AnalyticsLogger.logEvent(AnalyticsEvent.Category.IMAGE_EDITOR.toString(), AnalyticsEvent.Action.LAUNCHOVERLAYS.toString());
    }

    /**
     * Blur, whiten, redeye and splash all open CustomBlendActivity with request code 4021; only
     * the "EXTRA_BLENDTYPE" string tells them apart. onActivityResult treats all four identically,
     * so sharing the code is enough there.
     */
    private void startBlurActivity(String filepath) {
        Intent intent = new Intent(this, CustomBlendActivity.class);
        intent.putExtra("EXTRA_PHOTOVIDEO_PATH", filepath);
        intent.putExtra("EXTRA_BLENDTYPE", "blur");
        startActivityForResult(intent, 4021);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        AnalyticsLogger.logEvent(AnalyticsEvent.Category.IMAGE_EDITOR.toString(), AnalyticsEvent.Action.LAUNCHBLUR.toString());
    }

    private void startWhitenActivity(String filepath) {
        Intent intent = new Intent(this, CustomBlendActivity.class);
        intent.putExtra("EXTRA_PHOTOVIDEO_PATH", filepath);
        intent.putExtra("EXTRA_BLENDTYPE", "whiten");
        startActivityForResult(intent, 4021);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        AnalyticsLogger.logEvent(AnalyticsEvent.Category.IMAGE_EDITOR.toString(), AnalyticsEvent.Action.LAUNCHWHITEN.toString());
    }

    private void startRedeyeActivity(String filepath) {
        Intent intent = new Intent(this, CustomBlendActivity.class);
        intent.putExtra("EXTRA_PHOTOVIDEO_PATH", filepath);
        intent.putExtra("EXTRA_BLENDTYPE", "redeye");
        startActivityForResult(intent, 4021);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        AnalyticsLogger.logEvent(AnalyticsEvent.Category.IMAGE_EDITOR.toString(), AnalyticsEvent.Action.LAUNCHREDEYE.toString());
    }

    private void startSplashActivity(String filepath) {
        Intent intent = new Intent(this, CustomBlendActivity.class);
        intent.putExtra("EXTRA_PHOTOVIDEO_PATH", filepath);
        intent.putExtra("EXTRA_BLENDTYPE", "splash");
        startActivityForResult(intent, 4021);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        AnalyticsLogger.logEvent(AnalyticsEvent.Category.IMAGE_EDITOR.toString(), AnalyticsEvent.Action.LAUNCHSPLASH.toString());
    }

    private void startFocusActivity(String filepath) {
        Intent intent = new Intent(this, FocusActivity.class);
        intent.putExtra("EXTRA_PHOTOVIDEO_PATH", filepath);
        startActivityForResult(intent, 4022);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        AnalyticsLogger.logEvent(AnalyticsEvent.Category.IMAGE_EDITOR.toString(), AnalyticsEvent.Action.LAUNCHFOCUS.toString());
    }

    private void startDrawActivity(String filepath) {
        Intent intent = new Intent(this, DrawActivity.class);
        intent.putExtra("EXTRA_PHOTOVIDEO_PATH", filepath);
        startActivityForResult(intent, 4004);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        AnalyticsLogger.logEvent(AnalyticsEvent.Category.IMAGE_EDITOR.toString(), AnalyticsEvent.Action.LAUNCHDRAW.toString());
    }

    private void startStickerActivity(String filepath) {
        Intent intent = new Intent(this, StickerActivity.class);
        intent.putExtra("EXTRA_PHOTOVIDEO_PATH", filepath);
        startActivityForResult(intent, 4005);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        AnalyticsLogger.logEvent(AnalyticsEvent.Category.IMAGE_EDITOR.toString(), AnalyticsEvent.Action.LAUNCHSTICKER.toString());
    }

    private void startTextActivity(String filepath) {
        Intent intent = new Intent(this, TextActivity.class);
        intent.putExtra("EXTRA_PHOTOVIDEO_PATH", filepath);
        startActivityForResult(intent, 4006);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        AnalyticsLogger.logEvent(AnalyticsEvent.Category.IMAGE_EDITOR.toString(), AnalyticsEvent.Action.LAUNCHTEXT.toString());
    }

    private void startEnhanceActivity(String filepath) {
        Intent intent = new Intent(this, EnhanceActivity.class);
        intent.putExtra("EXTRA_PHOTOVIDEO_PATH", filepath);
        startActivityForResult(intent, 4017);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        AnalyticsLogger.logEvent(AnalyticsEvent.Category.IMAGE_EDITOR.toString(), AnalyticsEvent.Action.LAUNCHENHANCE.toString());
    }

    private void startFilterActivity(String filepath) {
        Intent intent = new Intent(this, FilterActivity.class);
        intent.putExtra("EXTRA_PHOTOVIDEO_PATH", filepath);
        // The filter tool is the only one that also receives the pack id and API key read in
        // onCreate.
        intent.putExtra("FILTER_PACK_ID", filterPackId);
        intent.putExtra("SUPPLIES_APIKEY", apiKey);
        startActivityForResult(intent, 4007);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        AnalyticsLogger.logEvent(AnalyticsEvent.Category.IMAGE_EDITOR.toString(), AnalyticsEvent.Action.LAUNCHFILTER.toString());
    }

    /**
     * The handler runs for every tool's return. Results with no data, no "DESTURL" value, or the
     * unchanged path leave filePath as it was; every path through it ends with the button
     * highlights cleared.
     */
    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result code other than RESULT_CANCELED, not only RESULT_OK, continues to the path
        // handling below.
        if (resultCode == RESULT_CANCELED) {
            clearButtonHighlights();
            return;
        }

        // Request codes outside this list skip the path handling and only clear the highlights.
        switch (requestCode) {
            case 4000:
            case 4001:
            case 4002:
            case 4003:
            case 4004:
            case 4005:
            case 4006:
            case 4007:
            case 4008:
            case 4011:
            case 4017:
            case 4018:
            case 4019:
            case 4020:
            case 4021:
            case 4022:
                if(data != null){
                    // A null intent or a missing "DESTURL" extra falls through to the break,
                    // keeping the current file.
                    String path = data.getStringExtra("DESTURL");
                    if(path != null){
                        Log.v("VideoPreview", "Returned file: " + path);

                        if(!path.contains("file://")){
                            path = "file://" + path;
                        }
                        // A tool that changed nothing returns the file it was given: that file is
                        // kept, and so is the delete flag.
                        if(path.replace("file://", "").equals(filePath.replace("file://", ""))){
                            clearButtonHighlights();
                            return;
                        }

                        if(shouldDeleteCurrentFile){
                            File currentFile = new File(filePath.replace("file://", ""));
                            if(currentFile.exists()){
                                currentFile.delete();
                            }
                        }

                        // From here on, filePath holds a prefixed path produced by a tool. Later
                        // launches pass this form on to the tools, and onDoneClicked returns it.
                        filePath = path;
                        // The new file came from a tool rather than from the caller, so it may be
                        // deleted when a later tool's result replaces it.
                        shouldDeleteCurrentFile = true;
                    }
                }
                break;
        }

        // Reached after a handled path and for request codes outside the list, so every
        // non-canceled return also clears the highlight.
        clearButtonHighlights();
    }
}
