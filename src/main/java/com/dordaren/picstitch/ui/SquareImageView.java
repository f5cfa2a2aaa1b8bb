/*
 * An ImageView that always measures as a square of the width it is given and, after
 * setDraggable(true), acts as both drag source and drag listener. The touch listener starts a
 * system drag when a move away from the touch-down point runs mainly in one direction: horizontal
 * on tablets, vertical on phones. The drop listener dims the dragged view while the drag runs and
 * restores it when the drag ends. If the view's dragCompleted flag is set at that point, it asks a
 * hosting CollageActivity to move the view's image to the end of the preview list.
 */
package com.dordaren.picstitch.ui;

import android.content.ClipData;
import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.dordaren.picstitch.CollageActivity;
import com.dordaren.picstitch.utils.AppUtils;

public class SquareImageView extends ImageView {

    private boolean draggable = false;
    /**
     * Set when a drag starts and cleared on touch up or drag end, so one gesture starts at most
     * one drag.
     */
    private boolean isDragging = false;
    /**
     * Cleared here when a drag starts and again after the move is reported; the drag-ended
     * handling acts only while it is true.
     */
    public boolean dragCompleted = false;
    private enum State { NONE, DRAG, ZOOM, FLING, ANIMATE_ZOOM };
    private State state = State.NONE;
    private int viewWidth = 0;

    public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context) {
        super(context);
    }

    /**
     * Passing false only clears the flag; listeners attached by an earlier true call stay in
     * place.
     */
    public void setDraggable(boolean d) {
        draggable = d;
        if (draggable) setupDragAndDrop();
    }

    private void setupDragAndDrop() {

        // Each call installs fresh listener instances, replacing any set before.
        super.setOnTouchListener(new TouchListener());
        super.setOnDragListener(new DropListener());
    }

    private float getFixDragTrans(float delta, float viewSize, float contentSize) {
        if (contentSize <= viewSize) {
            return 0;
        }
        return delta;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // We are squaring the height measurement to match the width measurement
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // Height copies width, so a cell 120 px wide measures 120 by 120 whatever height its
        // parent offers.
        int height = width;
        setMeasuredDimension(width, height);
        viewWidth = width;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, w, oldw, oldh);
    }

    private class TouchListener implements OnTouchListener {

        /**
         * Touch-down position; it changes only on ACTION_DOWN, so every move is measured from
         * where the finger first landed.
         */
        private PointF last = new PointF();

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            PointF curr = new PointF(event.getX(), event.getY());

            if (state == State.NONE || state == State.DRAG || state == State.FLING) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        last.set(curr);
                        state = State.DRAG;
                        break;

                    case MotionEvent.ACTION_MOVE:

                        boolean dragged = false;
                        if (state == State.DRAG) {
                            float deltaX = last.x - curr.x;
                            float deltaY = last.y - curr.y;

                            // On tablets the horizontal offset must reach half the vertical offset
                            // plus 10 px: deltaX 15 and deltaY 5 give 30 >= 25 and start a drag.
                            // On phones the axes swap, so mainly vertical moves drag.
                            if (AppUtils.isTablet(getContext())) {
                                if ((2 * Math.abs(deltaX)) >= Math.abs(deltaY) + 20) {
                                    dragged = true;
                                }
                            } else {
                                if ((2 * Math.abs(deltaY)) >= Math.abs(deltaX) + 20) {
                                    dragged = true;
                                }
                            }
                            if (v != null && !isDragging && dragged) {
                                isDragging = true;
                                dragCompleted = false;
                                // The clip text is a fixed label; the dragged view itself travels
                                // as the local state, which the drop listener reads back.
                                ClipData data = ClipData.newPlainText(SquareImageView.class.getSimpleName(), "Test");
                                View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);
                                v.startDrag(data, shadowBuilder, v, 0);
                            }
                        }

                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_POINTER_UP:
                        state = State.NONE;
                        isDragging = false;
                        break;
                }
            }

            // Returning true consumes every touch, so the view's own touch handling never receives
            // these events.
            return true;
        }
    }

    private class DropListener implements OnDragListener {
        @Override
        public boolean onDrag(View v, final DragEvent event) {

            // Every view with this listener receives drag events, so alpha and completion handling
            // target the dragged view from getLocalState rather than v.
            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:

                    Log.v("DropListener", "STARTED!!!!");
                    if (event.getLocalState() instanceof SquareImageView) {
                        final SquareImageView draggedView = (SquareImageView) event.getLocalState();
                        if (draggedView != null) {
                            // Half alpha marks the source view while it is being dragged.
                            draggedView.setAlpha(.5f);
                            draggedView.invalidate();
                        }
                    }
                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                    Log.v("DropListener", "ENTERED!!!!");
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    Log.v("DropListener", "EXITED!!!!");
                    break;
                case DragEvent.ACTION_DROP:
                    Log.v("DropListener", "DROPPED!!!!");
                    break;
                case DragEvent.ACTION_DRAG_ENDED:

                    Log.v("DropListener", "ENDED!!!!");

                    isDragging = false;

                    if (event.getLocalState() instanceof SquareImageView) {
                        final SquareImageView draggedView = (SquareImageView) event.getLocalState();
                        if (draggedView != null) {

                            // The alpha reset is posted to the view's queue, so it runs after this
                            // event has been dispatched.
                            draggedView.post(new Runnable() {
                                @Override
                                public void run() {
                                    draggedView.setAlpha(1f);
                                    draggedView.invalidate();
                                }
                            });

                            if (draggedView.dragCompleted) {
                                Log.v("SquareImageView", "Drag completed!");
                                Context context = draggedView.getContext();
                                if (context instanceof CollageActivity) {
                                    CollageActivity parentAct = (CollageActivity) context;
                                    String path = (String) draggedView.getTag();
                                    if (path.startsWith("file://")) {
                                        path = path.replace("file://", "");
                                    }
                                    parentAct.movePreviewImageToEnd(path);

                                    // Reset so a later drag end does not repeat the move.
                                    draggedView.dragCompleted = false;
                                }
                            }
                        }

                        isDragging = false;

                        // getResult reports whether a drop target accepted the drop; here it is
                        // only logged.
                        if (event.getResult()) {
                            Log.v("DropListener", "Handled event");
                        } else {
                            Log.v("DropListener", "Drop did not work");
                        }
                    }
                    break;
            }

            // Returning true, including for ACTION_DRAG_STARTED, tells the system this view wants
            // the remaining events of the drag.
            return true;
        }
    }
}
