/*
 * Lets the user put up to four corner watermark images over a photo, or over a video's first
 * frame, and then burns them into the output. onCreate reads the media path, binds the views, tags
 * each corner image view with its location name, wires the listeners and loads the preview.
 * Tapping a corner remembers that corner and opens the picker. The chosen image comes back through
 * onActivityResult, either decoded here or downloaded and delivered to processFinish, and
 * updateWatermarkWithBitmap places it. The touch and drag listeners move a watermark between
 * corners, or remove it when it is dropped outside them. The four has*Watermark flags are the
 * shared record of which corners are filled, and saving snapshots the laid-out preview and hands
 * it to the photo or video overlay path.
 */
package com.dordaren.reusable.activity;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.Size;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.dordaren.picstitch.PickerActivity;
import com.dordaren.reusable.R;
import com.dordaren.picstitch.analytics.AnalyticsEvent;
import com.dordaren.picstitch.analytics.AnalyticsLogger;
import com.dordaren.reusable.flickr.tasks.ImageAsyncResponse;
import com.dordaren.reusable.flickr.tasks.ImageDownloadTask;
import com.dordaren.reusable.utils.AppUtils;
import com.dordaren.reusable.utils.ExifUtil;
import com.dordaren.reusable.video.VideoEditor;
import com.dordaren.reusable.video.VideoEditorProtocol;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements ImageAsyncResponse so that an ImageDownloadTask can return a remote watermark image
 * through processFinish.
 */
public class WatermarkActivity extends EditorActivity implements ImageAsyncResponse
{
    /**
     * Names a corner. NONE means no corner is being picked. The toString() names are stored as
     * view tags, so the helper methods can map a dropped or highlighted view back to its corner.
     */
    public enum WATERMARKLOCATION
    {
        NONE,
        TOPLEFT,
        TOPRIGHT,
        BOTTOMLEFT,
        BOTTOMRIGHT
    }

    // Label views
    private ImageView topLeftReticle;
    private ImageView topRightReticle;
    private ImageView bottomLeftReticle;
    private ImageView bottomRightReticle;
    /**
     * Frames around each corner, sized and placed by updateWatermarkLayout. Their background shows
     * the plain border, the highlight border during a drag over the corner, or nothing once the
     * corner holds a watermark.
     */
    private RelativeLayout topLeftButtonRect;
    private RelativeLayout topRightButtonRect;
    private RelativeLayout bottomLeftButtonRect;
    private RelativeLayout bottomRightButtonRect;
    /**
     * The image views that hold the watermark bitmaps. Each one is tagged with its
     * WATERMARKLOCATION name in onCreate, and the highlight and reticle helpers read that tag.
     */
    private ImageView topLeftWatermark;
    private ImageView topRightWatermark;
    private ImageView bottomLeftWatermark;
    private ImageView bottomRightWatermark;
    private TextView watermarkViewLabel;
    private TextView tipWatermark;

    // Special overlay stuff

    private WATERMARKLOCATION pickingLocation = WATERMARKLOCATION.NONE;

    /**
     * Corner fill flags. hideReticleForWatermark sets them to true and showReticleForWatermark
     * sets them to false. Saving, updateTip and the cancel path of the video edit all read them to
     * decide what is filled.
     */
    private boolean hasTopLeftWatermark = false;
    private boolean hasTopRightWatermark = false;
    private boolean hasBottomLeftWatermark = false;
    private boolean hasBottomRightWatermark = false;

    /**
     * Path of the overlay image saved for a video edit. It is deleted and cleared once the video
     * editor reports completion.
     */
    private String tempOverlayFile;
    /** A video's first frame, shown in its place and giving the corners their layout. */
    private String videoFrame;

    // Drag and drop (drop zone)
    private boolean isDragging = false;
    /**
     * Cleared when a drag starts and set by ACTION_DROP. At ACTION_DRAG_ENDED it decides whether
     * the dragged watermark was placed on a corner or removed.
     */
    boolean wasDropped = false;

    // Drag and drop (draggable)
    private State state;
    /**
     * Touch position from the last handled DOWN or MOVE, in the touched view's local coordinates.
     */
    private PointF last = new PointF();
    /**
     * Set on the first MOVE while in DRAG state and cleared again on finger up.
     */
    boolean wasDragged = false;
    /**
     * The touch listener only acts while the state is NONE, DRAG or FLING. The shown code assigns
     * only NONE and DRAG.
     */
    public enum State {NONE, DRAG, ZOOM, FLING, ANIMATE_ZOOM}

    private void setState(State state) {
        this.state = state;
    }

    /**
     * Divisors that turn the laid-out media size into a corner frame size. For example, a 1000x600
     * landscape layout gives a 285x171 frame, a 600x1000 portrait layout gives 184x142, and an
     * 800x800 square gives 228x200.
     */
    private static float landscapeWidthFactor = 3.5f;
    private static float landscapeHeightFactor = 3.5f;
    private static float squareWidthFactor = 3.5f;
    private static float squareHeightFactor = 4.0f;
    private static float portraitWidthFactor = 3.25f;
    private static float portraitHeightFactor = 7.0f;

    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        // The parent setup runs first. The layout is only inflated after it, so every findViewById
        // below depends on this order.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_watermark);

        final Intent intent = getIntent();
        if (intent != null) {
            // The media path to watermark. With no intent, filePath keeps whatever value it
            // already had.
            filePath = intent.getStringExtra("EXTRA_PHOTOVIDEO_PATH");
        }

        // These fields belong to the parent editor, which uses them for video and image layout.
        videoContainer = findViewById(R.id.videoContainerWatermark);
        videoView = findViewById(R.id.videoViewWatermark);
        videoLayout = findViewById(R.id.videoLayoutWatermark);

        cancelButton = findViewById(R.id.btWatermarkCancel);
        doneButton = findViewById(R.id.btWatermarkSave);
        doneButton.setTextColor(AppUtils.fetchAccentColor(this));

        thumbPreview = findViewById(R.id.thumbPreview);

        topLeftReticle = findViewById(R.id.topLeftReticle);
        topRightReticle = findViewById(R.id.topRightReticle);
        bottomLeftReticle = findViewById(R.id.bottomLeftReticle);
        bottomRightReticle = findViewById(R.id.bottomRightReticle);

        topLeftButtonRect = findViewById(R.id.topLeftButtonRect);
        topRightButtonRect = findViewById(R.id.topRightButtonRect);
        bottomLeftButtonRect = findViewById(R.id.bottomLeftButtonRect);
        bottomRightButtonRect = findViewById(R.id.bottomRightButtonRect);
        tipWatermark = findViewById(R.id.tipWatermark);

        watermarkViewLabel = findViewById(R.id.watermarkViewLabel);

        topLeftWatermark = findViewById(R.id.topLeftWatermark);
        topRightWatermark = findViewById(R.id.topRightWatermark);
        bottomLeftWatermark = findViewById(R.id.bottomLeftWatermark);
        bottomRightWatermark = findViewById(R.id.bottomRightWatermark);

        // The tag strings must match WATERMARKLOCATION.toString(), because highlightTarget,
        // showReticleForWatermark and the related helpers compare them with equals().
        topLeftWatermark.setTag(WATERMARKLOCATION.TOPLEFT.toString());
        topRightWatermark.setTag(WATERMARKLOCATION.TOPRIGHT.toString());
        bottomLeftWatermark.setTag(WATERMARKLOCATION.BOTTOMLEFT.toString());
        bottomRightWatermark.setTag(WATERMARKLOCATION.BOTTOMRIGHT.toString());

        // Set up our listeners
        setUpListeners();

        // Applies the app's primary typeface to the four text views.
        useCustomFont();

        // For a video this starts an asynchronous frame extraction, and the corner layout is
        // redone when that frame arrives.
        loadThumbnail(true);
    }

    public void useCustomFont()
    {
        // The typeface comes from AppUtils, so every label on this screen shares the app's primary
        // font.
        Typeface typeface = AppUtils.getPrimaryFont(this);

        cancelButton.setTypeface(typeface);
        watermarkViewLabel.setTypeface(typeface);
        doneButton.setTypeface(typeface);
        tipWatermark.setTypeface(typeface);
    }

    @Override
    public void setUpListeners()
    {
        // The parent wiring runs first. The watermark handlers below are then added on top of it.
        super.setUpListeners();

        // A corner's reticle and its surrounding frame both open the picker for that same corner.
        topLeftReticle.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                launchPicker(WATERMARKLOCATION.TOPLEFT);
            }
        });

        topRightReticle.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                launchPicker(WATERMARKLOCATION.TOPRIGHT);
            }
        });

        bottomLeftReticle.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                launchPicker(WATERMARKLOCATION.BOTTOMLEFT);
            }
        });

        bottomRightReticle.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                launchPicker(WATERMARKLOCATION.BOTTOMRIGHT);
            }
        });

        // The frame is clickable too, so a tap anywhere inside a corner area starts a pick, not
        // just a tap on the reticle icon.
        topLeftButtonRect.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                launchPicker(WATERMARKLOCATION.TOPLEFT);
            }
        });

        topRightButtonRect.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                launchPicker(WATERMARKLOCATION.TOPRIGHT);
            }
        });

        bottomLeftButtonRect.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                launchPicker(WATERMARKLOCATION.BOTTOMLEFT);
            }
        });

        bottomRightButtonRect.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                launchPicker(WATERMARKLOCATION.BOTTOMRIGHT);
            }
        });

        // Save path. See onSaveClicked for the photo and video branches.
        doneButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onSaveClicked();
            }
        });

        // Leaves without setting a result.
        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onCancelClicked();
            }
        });

        // ------------- Drag and Drop setup ---------------

        // Attach a touch listener to the view so that we start a drag event when the view
        // is pressed.
        setState(State.NONE);
        // One instance of each listener is shared by all four corners. The drag state lives in
        // activity fields, so only one drag is tracked at a time.
        WatermarkTouchListener watermarkTouchListener = new WatermarkTouchListener();
        WatermarkDragListener watermarkDragListener = new WatermarkDragListener();

        // Every corner is both a drag source, through the touch listener, and a drop target,
        // through the drag listener.
        bottomLeftWatermark.setOnTouchListener(watermarkTouchListener);
        bottomLeftWatermark.setOnDragListener(watermarkDragListener);

        bottomRightWatermark.setOnTouchListener(watermarkTouchListener);
        bottomRightWatermark.setOnDragListener(watermarkDragListener);

        topLeftWatermark.setOnTouchListener(watermarkTouchListener);
        topLeftWatermark.setOnDragListener(watermarkDragListener);

        topRightWatermark.setOnTouchListener(watermarkTouchListener);
        topRightWatermark.setOnDragListener(watermarkDragListener);

    }

    /**
     * Decides when a press on a corner watermark turns into a system drag. A drag starts only once
     * the finger moves more than 50 px outside the view's bounds.
     */
    public final class WatermarkTouchListener implements View.OnTouchListener
    {
        /**
         * Private constructor, so only the enclosing activity creates it.
         */
        private WatermarkTouchListener() {}

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent)
        {
            // An empty corner, or one without a bitmap drawable, returns false and declines the
            // gesture. That means only corners that hold an image can be dragged, which
            // swapWatermarks relies on when it casts the drawable.
            if (view instanceof ImageView) {

                ImageView imageView = (ImageView) view;

                // Verify that our view actually has a bitmap
                if (imageView.getDrawable() == null || !(imageView.getDrawable() instanceof BitmapDrawable)) {
                    return false;
                }

                Bitmap bitmap = ((BitmapDrawable)imageView.getDrawable()).getBitmap();
                if (bitmap == null) {
                    return false;
                }
            }

            // Coordinates are local to the touched view, so a point outside its bounds can be
            // negative or larger than its width or height.
            PointF curr = new PointF(motionEvent.getX(), motionEvent.getY());

            // In other states the event is still consumed by the final return, but nothing
            // happens.
            if (state == State.NONE || state == State.DRAG || state == State.FLING) {
                switch (motionEvent.getAction()) {
                    // A new press records its point and enters DRAG, which allows the MOVE branch
                    // to test the threshold.
                    case MotionEvent.ACTION_DOWN:
                        last.set(curr);
                        setState(State.DRAG);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (state == State.DRAG) {

                            // Detect drag threshold
                            wasDragged = true;
                            if (view != null && !isDragging) {

                                // The threshold is 50 px past any edge. For a 200 px wide view, x
                                // = 251 starts the drag and x = 250 does not. isDragging stops a
                                // second drag from starting during the same gesture.
                                if (curr.x < -50.0f || curr.x > (view.getWidth() + 50) || curr.y < -50.0f || curr.y > (view.getHeight() + 50)) {

                                    // Moved far enough outside the view, start dragging it
                                    isDragging = true;
                                    // The drag listener never reads the clip data. The view itself
                                    // is passed as local state, so every drag event can tell which
                                    // watermark is moving.
                                    ClipData clipData = ClipData.newPlainText("WatermarkTouchListener", "Test");
                                    View.DragShadowBuilder previewBuilder = new View.DragShadowBuilder(view);

                                    // startDragAndDrop exists from API 24 (N). Older releases use
                                    // startDrag with the same arguments.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        view.startDragAndDrop(clipData, previewBuilder, view, 0);
                                    }
                                    else {
                                        view.startDrag(clipData, previewBuilder, view, 0);
                                    }

                                    return true;
                                }
                            }
                            // Below the threshold, the gesture is consumed and the latest point is
                            // tracked.
                            if (!isDragging) {
                                last.set(curr.x, curr.y);
                                return true;
                            }
                        }
                        break;
                    // Finger up resets the state and both drag flags, so the next press starts a
                    // fresh gesture.
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_POINTER_UP:

                        setState(State.NONE);

                        if (wasDragged) {
                            if (isDragging) {
                            }
                        }
                        isDragging = false;
                        if (wasDragged) {
                            wasDragged = false;
                        }
                        break;
                }
            }
            // Consuming every event that reaches here keeps the MOVE and UP events coming to this
            // listener.
            return true;
        }
    }

    /**
     * Handles the system drag for all four corners. The dragged view arrives as the local state,
     * the view the event is delivered to is the candidate drop target, and wasDropped records
     * whether any corner accepted the drop.
     */
    public class WatermarkDragListener implements View.OnDragListener
    {
        @Override
        public boolean onDrag(View v, DragEvent event)
        {
            switch (event.getAction()) {
                // STARTED reaches every registered corner. The source watermark is hidden with
                // GONE, so only the drag shadow shows while it moves.
                case DragEvent.ACTION_DRAG_STARTED:
                    Log.v("DropListener", "STARTED!!!!");
                    wasDropped = false;

                    if (event.getLocalState() instanceof ImageView) {

                        ImageView imageView = (ImageView) event.getLocalState();
                        if (imageView != null) {
                            imageView.setVisibility(View.GONE);
                            imageView.invalidate();
                            unhighlightTarget(imageView);
                        }
                    }

                    break;

                // The target is cast to ImageView because only the corner image views register
                // this listener. Its frame gets the highlight border.
                case DragEvent.ACTION_DRAG_ENTERED:
                    Log.v("DropListener", "ENTERED!!!!");
                    ImageView targetImageView = (ImageView) v;
                    highlightTarget(targetImageView);

                    break;

                // Leaving a corner puts its plain border back.
                case DragEvent.ACTION_DRAG_EXITED:
                    Log.v("DropListener", "EXITED!!!!");
                    ImageView redTarget = (ImageView) v;
                    unhighlightTarget(redTarget);

                    break;

                // A drop on another corner moves the bitmap there, replacing whatever that corner
                // held. A drop back on its own corner just marks that corner filled again.
                case DragEvent.ACTION_DROP:
                    Log.v("DropListener", "DROPPED!!!!");
                    redTarget = (ImageView) v;

                    unhighlightTarget(redTarget);
                    redTarget.invalidate();

                    // Get the dragged watermark
                    if (event.getLocalState() instanceof ImageView) {

                        ImageView imageView = (ImageView) event.getLocalState();
                        if (imageView != null) {
                            if (imageView != redTarget) {
                                swapWatermarks(imageView, redTarget);
                            }
                            else {
                                hideReticleForWatermark(imageView);
                            }

                            wasDropped = true;
                        }
                    }
                    break;

                // ENDED also reaches every corner. If no corner took the drop, the source is
                // emptied and its reticle returns, so dragging a watermark off the media removes
                // it.
                case DragEvent.ACTION_DRAG_ENDED:
                    if (event.getLocalState() instanceof ImageView) {
                        ImageView imageView = (ImageView) event.getLocalState();

                        if (imageView != null) {

                            Log.v("DropListener", "ENDED!!!!");

                            if (!wasDropped) {

                                showReticleForWatermark(imageView); // Instead of removing it
                                imageView.setImageDrawable(null);
                            }

                            final ImageView imageForAnimation = imageView;
                            // Making the view visible again is posted to run after the drag events
                            // finish, which undoes the GONE set at STARTED.
                            imageView.post(new Runnable() {
                                @Override public void run() {
                                    imageForAnimation.setVisibility(View.VISIBLE);
                                    imageForAnimation.invalidate();
                                }
                            });
                        }

                        // Reset here as well as on finger up, because the touch listener may not
                        // get an UP once the system drag takes over the gesture.
                        isDragging = false;

                        // getResult() is false when no listener accepted the drop, which matches
                        // the removal case above.
                        if (!event.getResult()) {
                            // The drop didn't work.
                            Log.v("DropListener", "Drop did not work");
                        }

                        // Update the label and picker hint(s)
                        updateTip();
                    }

                    break;

                default:
                    break;
            }

            return true;
        }
    }

    /**
     * Shows the highlight border on the frame of the corner named by the view's tag. An untagged
     * view is ignored.
     */
    private void highlightTarget(ImageView view)
    {
        String tagTarget = (String) view.getTag();
        if (tagTarget == null) {
            return;
        }

        if (tagTarget.equals(WATERMARKLOCATION.TOPLEFT.toString())) {
            topLeftButtonRect.setBackground(ContextCompat.getDrawable(this, R.drawable.border_highlight));
            topLeftButtonRect.invalidate();
        }
        else if (tagTarget.equals(WATERMARKLOCATION.TOPRIGHT.toString())) {
            topRightButtonRect.setBackground(ContextCompat.getDrawable(this, R.drawable.border_highlight));
            topRightButtonRect.invalidate();
        }
        else if (tagTarget.equals(WATERMARKLOCATION.BOTTOMLEFT.toString())) {
            bottomLeftButtonRect.setBackground(ContextCompat.getDrawable(this, R.drawable.border_highlight));
            bottomLeftButtonRect.invalidate();
        }
        else if (tagTarget.equals(WATERMARKLOCATION.BOTTOMRIGHT.toString())) {
            bottomRightButtonRect.setBackground(ContextCompat.getDrawable(this, R.drawable.border_highlight));
            bottomRightButtonRect.invalidate();
        }
    }

    /**
     * Puts back the plain border on the frame of the tagged corner.
     */
    private void unhighlightTarget(ImageView view)
    {
        String tagTarget = (String) view.getTag();
        if (tagTarget == null) {
            return;
        }

        if (tagTarget.equals(WATERMARKLOCATION.TOPLEFT.toString())) {
            topLeftButtonRect.setBackground(ContextCompat.getDrawable(this, R.drawable.border));
            topLeftButtonRect.invalidate();
        }
        else if (tagTarget.equals(WATERMARKLOCATION.TOPRIGHT.toString())) {
            topRightButtonRect.setBackground(ContextCompat.getDrawable(this, R.drawable.border));
            topRightButtonRect.invalidate();
        }
        else if (tagTarget.equals(WATERMARKLOCATION.BOTTOMLEFT.toString())) {
            bottomLeftButtonRect.setBackground(ContextCompat.getDrawable(this, R.drawable.border));
            bottomLeftButtonRect.invalidate();
        }
        else if (tagTarget.equals(WATERMARKLOCATION.BOTTOMRIGHT.toString())) {
            bottomRightButtonRect.setBackground(ContextCompat.getDrawable(this, R.drawable.border));
            bottomRightButtonRect.invalidate();
        }
    }

    /**
     * Marks the tagged corner as empty: plain border, reticle visible and flag false. The image is
     * not cleared here, so callers null the drawable themselves when they need to.
     */
    private void showReticleForWatermark(ImageView view)
    {
        String tagTarget = (String) view.getTag();
        if (tagTarget == null) {
            return;
        }

        if (tagTarget.equals(WATERMARKLOCATION.TOPLEFT.toString())) {
            topLeftButtonRect.setBackground(ContextCompat.getDrawable(this, R.drawable.border));
            topLeftReticle.setVisibility(View.VISIBLE);
            hasTopLeftWatermark = false;
        }
        else if (tagTarget.equals(WATERMARKLOCATION.TOPRIGHT.toString())) {
            topRightButtonRect.setBackground(ContextCompat.getDrawable(this, R.drawable.border));
            topRightReticle.setVisibility(View.VISIBLE);
            hasTopRightWatermark = false;
        }
        else if (tagTarget.equals(WATERMARKLOCATION.BOTTOMLEFT.toString())) {
            bottomLeftButtonRect.setBackground(ContextCompat.getDrawable(this, R.drawable.border));
            bottomLeftReticle.setVisibility(View.VISIBLE);
            hasBottomLeftWatermark = false;
        }
        else if (tagTarget.equals(WATERMARKLOCATION.BOTTOMRIGHT.toString())) {
            bottomRightButtonRect.setBackground(ContextCompat.getDrawable(this, R.drawable.border));
            bottomRightReticle.setVisibility(View.VISIBLE);
            hasBottomRightWatermark = false;
        }
    }

    /**
     * Marks the tagged corner as filled. Its frame border and reticle are removed so that only the
     * watermark image shows, and its flag is set to true.
     */
    private void hideReticleForWatermark(ImageView view)
    {
        String tagTarget = (String) view.getTag();
        if (tagTarget == null) {
            return;
        }

        if (tagTarget.equals(WATERMARKLOCATION.TOPLEFT.toString())) {
            topLeftButtonRect.setBackground(null);
            topLeftReticle.setVisibility(View.GONE);
            hasTopLeftWatermark = true;
        }
        else if (tagTarget.equals(WATERMARKLOCATION.TOPRIGHT.toString())) {
            topRightButtonRect.setBackground(null);
            topRightReticle.setVisibility(View.GONE);
            hasTopRightWatermark = true;
        }
        else if (tagTarget.equals(WATERMARKLOCATION.BOTTOMLEFT.toString())) {
            bottomLeftButtonRect.setBackground(null);
            bottomLeftReticle.setVisibility(View.GONE);
            hasBottomLeftWatermark = true;
        }
        else if (tagTarget.equals(WATERMARKLOCATION.BOTTOMRIGHT.toString())) {
            bottomRightButtonRect.setBackground(null);
            bottomRightReticle.setVisibility(View.GONE);
            hasBottomRightWatermark = true;
        }
    }

    /**
     * Moves view1's image into view2 and empties view1. Precondition: view1 holds a
     * BitmapDrawable, which the touch listener checks before any drag can start. Any image already
     * in view2 is overwritten.
     */
    private void swapWatermarks(ImageView view1, ImageView view2)
    {
        Bitmap tempBitmap = ((BitmapDrawable)view1.getDrawable()).getBitmap();
        view1.setImageBitmap(null);
        showReticleForWatermark(view1);

        view2.setImageBitmap(tempBitmap);
        hideReticleForWatermark(view2);
    }

    /**
     * After the parent sizes the video view, the corner frames are placed again to match the new
     * size.
     */
    @Override
    public void updateVideoViewLayout() {

        super.updateVideoViewLayout();

        updateWatermarkLayout();
    }

    /**
     * Fits the media's aspect ratio inside the container, then sizes and places the four corner
     * frames at the edges of that fitted area. For a 1080x1600 container and a 4000x3000 image,
     * 1.333 > 0.675, so the layout is 1080x810, the top is 395, the frames are 308x231 at x 0 or
     * 772 and y 395 or 974.
     */
    private void updateWatermarkLayout()
    {
        int maxWidth = videoContainer.getWidth();
        int maxHeight = videoContainer.getHeight();
        int layoutWidth = 0;
        int layoutHeight = 0;
        int layoutTop = 0;

        // The extracted video frame stands in for the video once it exists. Until then, the media
        // path itself is measured.
        String imagePath = videoFrame != null ? videoFrame : filePath;
        Size videoSize = AppUtils.getImageDimensions(this, imagePath);

        // EXIF rotations of 90 or 270 swap the width and height, so the layout follows the upright
        // image.
        float rotation = ExifUtil.getRotation(this, Uri.parse(imagePath));
        if (rotation == 90 || rotation == 270) {
            videoSize = new Size(videoSize.getHeight(), videoSize.getWidth());
        }

        // aspectRatio is compared with the container's ratio. A larger value means the media is
        // relatively wider, so width is the limiting side.
        float aspectRatio = (float) videoSize.getWidth() / videoSize.getHeight();
        float scaleRatio = (float) maxWidth / (float) maxHeight;

        // Image is wider
        if (aspectRatio > scaleRatio) {
            layoutWidth = maxWidth;
            layoutHeight = (int) (maxWidth / aspectRatio);
        }
        // Image is taller
        else {
            layoutHeight = maxHeight;
            layoutWidth = (int) (maxHeight * aspectRatio);
        }
        // Update video layout
        ViewGroup.LayoutParams videoLayoutParams = videoLayout.getLayoutParams();
        videoLayoutParams.width = layoutWidth;
        videoLayoutParams.height = layoutHeight;
        videoLayout.setLayoutParams(videoLayoutParams);

        // Determine the top position of video layout
        layoutTop = (maxHeight - layoutHeight) / 2;

        // Update the sizes of our watermark buttons
        float widthFactor = 0.0f;
        float heightFactor = 0.0f;

        // Orientation picks the divisor pair. Portrait frames are relatively shorter (height
        // divided by 7) than landscape or square ones.
        if (layoutWidth > layoutHeight) {
            widthFactor = landscapeWidthFactor;
            heightFactor = landscapeHeightFactor;
        }
        else if (layoutWidth < layoutHeight) {
            widthFactor = portraitWidthFactor;
            heightFactor = portraitHeightFactor;
        }
        else if (layoutWidth == layoutHeight) {
            widthFactor = squareWidthFactor;
            heightFactor = squareHeightFactor;
        }

        int buttonWidth = (int) ((float) layoutWidth / widthFactor);
        int buttonHeight = (int) ((float) layoutHeight / heightFactor);

        // Right is just the magnitude of width, we'll use it further down
        int right = layoutWidth - buttonWidth;
        int left = 0;
        int top = layoutTop;
        int bottom = (layoutHeight + layoutTop) - buttonHeight;

        // Top left
        RelativeLayout.LayoutParams rpButton1 = (RelativeLayout.LayoutParams)(topLeftButtonRect.getLayoutParams());
        rpButton1.width = buttonWidth;
        rpButton1.height = buttonHeight;
        topLeftButtonRect.setLayoutParams(rpButton1);
        topLeftButtonRect.setX(left);
        topLeftButtonRect.setY(top);
        topLeftButtonRect.setVisibility(View.VISIBLE);

        // Top right
        RelativeLayout.LayoutParams rpButton2 = (RelativeLayout.LayoutParams)(topRightButtonRect.getLayoutParams());
        rpButton2.width = buttonWidth;
        rpButton2.height = buttonHeight;
        topRightButtonRect.setLayoutParams(rpButton2);
        topRightButtonRect.setX(right);
        topRightButtonRect.setY(top);
        topRightButtonRect.setVisibility(View.VISIBLE);

        // Bottom left
        RelativeLayout.LayoutParams rpButton3 = (RelativeLayout.LayoutParams)(bottomLeftButtonRect.getLayoutParams());
        rpButton3.width = buttonWidth;
        rpButton3.height = buttonHeight;
        bottomLeftButtonRect.setLayoutParams(rpButton3);
        bottomLeftButtonRect.setX(left);
        bottomLeftButtonRect.setY(bottom);
        bottomLeftButtonRect.setVisibility(View.VISIBLE);

        // Bottom right
        RelativeLayout.LayoutParams rpButton4 = (RelativeLayout.LayoutParams)(bottomRightButtonRect.getLayoutParams());
        rpButton4.width = buttonWidth;
        rpButton4.height = buttonHeight;
        bottomRightButtonRect.setLayoutParams(rpButton4);
        bottomRightButtonRect.setX(right);
        bottomRightButtonRect.setY(bottom);
        bottomRightButtonRect.setVisibility(View.VISIBLE);
    }

    /**
     * Clears the parent's playing flag before finishing, so no result is returned.
     */
    private void onCancelClicked()
    {
        isPlaying = false;

        finish();
    }

    /**
     * Remembers the corner before opening the picker, because the picker's result carries only the
     * image, and updateWatermarkWithBitmap uses this field to choose where it goes.
     */
    public void launchPicker(WATERMARKLOCATION location)
    {
        this.pickingLocation = location;

        Intent intent = new Intent(this, PickerActivity.class);

        // The extras ask for exactly one photo, with videos excluded, shown full screen.
        intent.putExtra("MULTISELECT", false);
        intent.putExtra("LIMIT", 1);
        intent.putExtra("ALLOWVIDEOS", false);
        intent.putExtra("ALLOWPHOTOS", true);
        intent.putExtra("FORCEFULLSCREEN", true);

        // Request code 671 is the value onActivityResult checks for.
        startActivityForResult(intent, 671);
        overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
    }

    /**
     * Receives the VideoEditor's outcome for a watermarked video.
     */
    public class WatermarkCompleteCallback implements VideoEditorProtocol.EditCompleteCallback
    {
        @Override
        public boolean isCancelled()
        {
            // Reports not cancelled, so the editor is never told to stop early.
            return false;
        }

        @Override
        public void onComplete(Object result)
        {
            // On success the result is the output video path. It is returned as DESTURL, and the
            // temporary overlay image is deleted afterwards.
            filePath = (String) result;

            Intent intent = new Intent();
            intent.putExtra("DESTURL", filePath);
            setResult(RESULT_OK, intent);
            finish();

            if (tempOverlayFile != null) {
                File file = new File(tempOverlayFile);
                if (file.exists()) {
                    file.delete();
                }
                tempOverlayFile = null;
            }
        }

        @Override
        public void onCancel()
        {
            // Undoes the save-time UI changes. The buttons are enabled again, the preview is
            // shown, reticles and borders come back on the corners that are still empty
            // (hideWatermarkUI cleared them all), and the frame preview is reloaded. Saving also
            // calls this when the overlay image cannot be written.
            hideProgressDialog();

            doneButton.setEnabled(true);
            cancelButton.setEnabled(true);

            videoLayout.setVisibility(View.VISIBLE);
            videoLayout.requestLayout();
            if (!hasTopLeftWatermark) showReticleForWatermark(topLeftWatermark);
            if (!hasTopRightWatermark) showReticleForWatermark(topRightWatermark);
            if (!hasBottomLeftWatermark) showReticleForWatermark(bottomLeftWatermark);
            if (!hasBottomRightWatermark) showReticleForWatermark(bottomRightWatermark);

            loadThumbnail(true);
        }
    }

    @Override
    public void loadThumbnail(boolean resuming)
    {
        // Photos use the parent's thumbnail loading. Videos show a still frame extracted at time 0
        // by the VideoEditor instead.
        if (!AppUtils.isVideoFile(filePath)) {
            super.loadThumbnail(resuming);
            return;
        }
        // A video shows its first frame, taken by the video editor.
        VideoEditor.getInstance(getApplicationContext()).extractFrame(filePath, 0, new VideoEditorProtocol.EditCompleteCallback()
        {
            @Override
            public void onComplete(Object framePath)
            {
                // With a frame, the preview shows it in place of the video view and the layout is
                // run again, now measuring the frame. A null result leaves the preview as it was.
                if (framePath != null) {
                    videoFrame = (String) framePath;
                    // The frame is decoded no larger than the preview's longer side.
                    thumbPreview.setImageBitmap(AppUtils.getBitmapFromURI(WatermarkActivity.this, Uri.parse(videoFrame),
                            Math.max(videoLayout.getWidth(), videoLayout.getHeight())));
                    thumbPreview.setVisibility(View.VISIBLE);
                    videoView.setVisibility(View.GONE);
                    updateImageLayout();
                }
            }

            @Override
            public void onCancel()
            {
            }

            @Override
            public boolean isCancelled()
            {
                return false;
            }
        });
    }

    @Override
    public void updateImageLayout()
    {
        // The corner frames follow every image layout pass. This is also how a newly extracted
        // video frame repositions them.
        super.updateImageLayout();

        updateWatermarkLayout();
    }

    /**
     * Renders a view into a new ARGB_8888 bitmap at its measured size, so transparent areas stay
     * transparent. The view is laid out at the origin first, so drawing starts at its top-left,
     * and it is left INVISIBLE afterwards.
     */
    private Bitmap createBitmapFromView(View v)
    {
        Bitmap bitmap = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

        Canvas c = new Canvas(bitmap);

        final float ox = v.getX();
        final float oy = v.getY();

        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        v.draw(c);

        v.setVisibility(View.INVISIBLE);

        return bitmap;
    }

    /**
     * Removes the reticles and borders from every corner, so the snapshot holds only the media and
     * the watermark images.
     */
    private void hideWatermarkUI()
    {
        topLeftReticle.setVisibility(View.GONE);
        topRightReticle.setVisibility(View.GONE);
        bottomLeftReticle.setVisibility(View.GONE);
        bottomRightReticle.setVisibility(View.GONE);

        topLeftButtonRect.setBackground(null);
        topRightButtonRect.setBackground(null);
        bottomLeftButtonRect.setBackground(null);
        bottomRightButtonRect.setBackground(null);
    }

    private void onSaveClicked()
    {
        // Records the watermark action with the analytics logger before any work starts.
        AnalyticsLogger.logEvent(AnalyticsEvent.Category.IMAGE_EDITOR.toString(), AnalyticsEvent.Action.WATERMARK.toString());

        // Both buttons stay disabled for the whole save, which blocks a second save or a cancel.
        // Only the video cancel path enables them again.
        doneButton.setEnabled(false);
        cancelButton.setEnabled(false);

        // No watermarks, just send back what came in
        if (!hasTopLeftWatermark && !hasTopRightWatermark && !hasBottomLeftWatermark && !hasBottomRightWatermark) {
            Intent intent = new Intent();
            intent.putExtra("DESTURL", filePath);
            setResult(RESULT_OK, intent);
            finish();
        }
        else {

            showProgressDialog("Processing...");

            // Hide the reticles
            hideWatermarkUI();

            // Snapshot of the preview container with the watermarks in place.
            Bitmap bitmap = createBitmapFromView(videoLayout);

            ViewGroup.LayoutParams videoLayoutParams = videoLayout.getLayoutParams();
            int desiredWidth = videoLayoutParams.width;
            int desiredHeight = videoLayoutParams.height;
            final int measuredWidth = videoLayout.getMeasuredWidth();
            final int measuredHeight = videoLayout.getMeasuredHeight();

            // If what we drew is not the same as what should be shown then crop it
            if (desiredHeight != measuredHeight || desiredWidth != measuredWidth) {

                int cropWidth = desiredWidth;
                int cropHeight = desiredHeight;
                int cropX = (measuredWidth - cropWidth) / 2;
                int cropY = (measuredHeight - cropHeight) / 2;

                bitmap = Bitmap.createBitmap(bitmap, cropX, cropY, cropWidth, cropHeight);
            }

            // A video gets the watermarks laid over every frame by the video editor.
            if (AppUtils.isVideoFile(filePath)) {
                AppUtils.saveBitmapToTemp(bitmap, true, new AppUtils.SaveImageTaskResponse() {
                    @Override
                    public void onSaveImageTaskCompleted(String imagePath) {
                        tempOverlayFile = imagePath;
                        VideoEditor.getInstance(getApplicationContext()).overlayImage(filePath, tempOverlayFile, new EditorProgressCallback(), new WatermarkCompleteCallback());
                    }

                    @Override
                    public void onSaveImageTaskError() {
                        new WatermarkCompleteCallback().onCancel();
                    }
                });
                // Returns here so the photo branch below does not run for a video.
                return;
            }

            Uri fileUri = Uri.parse(this.filePath);
            try {

                // Integer.MAX_VALUE as the size bound asks for the photo at full resolution.
                Bitmap originalBitmap = AppUtils.getBitmapFromURI(this, fileUri, Integer.MAX_VALUE);

                // The photo is turned upright by its EXIF data, so its size matches the rotated
                // dimensions used for the on-screen layout.
                Bitmap rotatedBitmap = ExifUtil.rotateBitmap(fileUri.getPath(), originalBitmap);

                // The snapshot is scaled to the full-resolution size before overlayImages combines
                // the two bitmaps.
                Bitmap newBitmap = AppUtils.resizeBitmap(bitmap, rotatedBitmap.getWidth(), rotatedBitmap.getHeight());

                Bitmap finalBitmap = overlayImages(rotatedBitmap, newBitmap);

                // The combined image is saved to a temporary file whose path becomes DESTURL. A
                // save error returns RESULT_CANCELED with the original path.
                AppUtils.saveBitmapToTemp(finalBitmap, false, new AppUtils.SaveImageTaskResponse() {
                    @Override
                    public void onSaveImageTaskCompleted(String tempPath)
                    {
                        Intent intent = new Intent();
                        intent.putExtra("DESTURL", tempPath);
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onSaveImageTaskError()
                    {
                        Toast.makeText(WatermarkActivity.this, "Error saving image", Toast.LENGTH_LONG).show();

                        Intent intent = new Intent();
                        intent.putExtra("DESTURL", filePath);
                        setResult(RESULT_CANCELED, intent);
                        finish();
                    }
                });
            }
            catch (Exception ex) {
                Toast.makeText(this, "Error saving image", Toast.LENGTH_LONG).show();

                Intent intent = new Intent();
                intent.putExtra("DESTURL", filePath);
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        }
    }

    /**
     * Download callback for a remote pick. It goes through the same placement path as a local
     * image.
     */
    @Override public void processFinish(Bitmap output)
    {
        updateWatermarkWithBitmap(output);
    }


    @Override
    @SuppressLint("NewApi")
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // Only picker results with code 671 and RESULT_OK are handled. The IMAGES list is only
        // logged.
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == 671) {
            if (resultCode == RESULT_OK) {
                ArrayList<?> returnedPhotos = intent.getParcelableArrayListExtra("IMAGES");
                if (returnedPhotos != null) {
                    Log.v("Picker", "Returned images: " + returnedPhotos.size());
                }
                else {
                    boolean isLocal = intent.getBooleanExtra("ISLOCAL", true);
                    String url = intent.getStringExtra("SOURCEURL");

                    Log.v("Picker", "Returned image: " + url);

                    // A local pick is decoded no larger than the top-left watermark view's longer
                    // side. updateWatermarkLayout gives all corners the same size, so that bound
                    // fits whichever corner was picked.
                    if (isLocal) {
                        // Get bitmap fitted to the view size
                        Bitmap bitmap = AppUtils.getBitmapFromURI(this, Uri.parse(url), Math.max(topLeftWatermark.getWidth(), topLeftWatermark.getHeight()));
                        updateWatermarkWithBitmap(bitmap);
                    }
                    else {
                        // A remote image is downloaded on the thread pool, and the bitmap arrives
                        // later through processFinish.
                        ImageDownloadTask asyncTask = new ImageDownloadTask(null);
                        asyncTask.delegate = this;
                        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
                    }
                }
            }
        }
    }

    /**
     * A null bitmap from a failed decode or download changes nothing. Otherwise the image goes to
     * the corner remembered in pickingLocation and that corner is marked filled. With NONE, no
     * corner changes but the tip is still refreshed.
     */
    private void updateWatermarkWithBitmap(Bitmap bitmap)
    {
        if (bitmap != null) {

            if (pickingLocation == WATERMARKLOCATION.TOPLEFT) {
                topLeftWatermark.setImageBitmap(bitmap);
                hideReticleForWatermark(topLeftWatermark);
            }
            else if (pickingLocation == WATERMARKLOCATION.TOPRIGHT) {
                topRightWatermark.setImageBitmap(bitmap);
                hideReticleForWatermark(topRightWatermark);
            }
            else if (pickingLocation == WATERMARKLOCATION.BOTTOMLEFT) {
                bottomLeftWatermark.setImageBitmap(bitmap);
                hideReticleForWatermark(bottomLeftWatermark);
            }
            else if (pickingLocation == WATERMARKLOCATION.BOTTOMRIGHT) {
                bottomRightWatermark.setImageBitmap(bitmap);
                hideReticleForWatermark(bottomRightWatermark);
            }

            // Update the label and picker hint(s)
            updateTip();
        }
    }

    /**
     * Shows the move and remove hint while at least one corner is filled, and the add hint
     * otherwise.
     */
    private void updateTip()
    {
        if (hasBottomLeftWatermark || hasTopLeftWatermark || hasBottomRightWatermark || hasTopRightWatermark) {
            tipWatermark.setText("Drag and drop image to move, drag off to remove.");
        }
        else {
            tipWatermark.setText("Tap on a corner to add watermark image.");
        }
    }
}
