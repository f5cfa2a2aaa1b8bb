package com.dordaren.picstitch.ui;

import android.content.ClipData;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.DragEvent;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dordaren.picstitch.CollageBaseActivity;
import com.dordaren.picstitch.model.CollageLayoutContainer;

/**
 * The photo of one collage cell. It fills the cell (centre crop) and the user moves it with one
 * finger and zooms it with two, always keeping the cell covered. A long press starts a drag: dropped
 * on another cell it swaps the two photos; a preview from the footer dropped here fills this cell.
 * A placeholder (empty cell) takes no touches, so a tap reaches the cell's click listener.
 */
public class TouchImageView extends ImageView {
    private static final float MAX_ZOOM = 4f;

    public String imagePath;
    private boolean placeholder = false;
    private boolean tornDown = false;

    private final Matrix matrix = new Matrix();
    private float currentZoom = 1f;
    private float transX = 0f, transY = 0f;
    private boolean placementSet = false;

    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private float lastX, lastY;

    public TouchImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (getParent() instanceof View) {
                    ((View) getParent()).performClick();
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                startDrag(ClipData.newPlainText(TouchImageView.class.getSimpleName(), String.valueOf(imagePath)),
                        new DragShadowBuilder(TouchImageView.this), TouchImageView.this, 0);
            }
        });
        setOnDragListener(new DropListener());
    }

    public boolean isPlaceholder() {
        return placeholder;
    }

    public void setPlaceholder(boolean placeholder) {
        this.placeholder = placeholder;
    }

    public boolean isTornDown() {
        return tornDown;
    }

    /**
     * Takes the view out of its cell and lets go of its picture.
     */
    public void tearDown() {
        tornDown = true;
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        setImageDrawable(null);
    }

    /**
     * The container of the cell this view sits in, found through the editor's layout former.
     */
    public CollageLayoutContainer getParentHolder() {
        if (!(getParent() instanceof RoundedLayout) || !(getContext() instanceof CollageBaseActivity)) {
            return null;
        }
        CollageBaseActivity activity = (CollageBaseActivity) getContext();
        if (activity.getLayoutFormer() == null) return null;
        return activity.getLayoutFormer().findContainerById(((View) getParent()).getId());
    }

    public Matrix getMyMatrix() {
        return new Matrix(matrix);
    }

    public float getCurrentZoom() {
        return currentZoom;
    }

    /**
     * Restores a saved placement: zoom and the translation of the image's top left corner.
     */
    public void setScaleTranslate(float scale, int x, int y) {
        currentZoom = Math.max(1f, Math.min(MAX_ZOOM, scale));
        transX = x;
        transY = y;
        placementSet = true;
        applyMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (!placementSet) {
            currentZoom = 1f;
            transX = transY = Float.NaN;
        }
        applyMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyMatrix();
    }

    private float baseScale() {
        Drawable d = getDrawable();
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0 || getWidth() == 0 || getHeight() == 0) {
            return 0;
        }
        return Math.max(getWidth() / (float) d.getIntrinsicWidth(), getHeight() / (float) d.getIntrinsicHeight());
    }

    /**
     * Builds the matrix from zoom and translation, centring the image when no translation is set and
     * clamping it so that the image always covers the view.
     */
    private void applyMatrix() {
        float base = baseScale();
        if (base == 0) return;
        Drawable d = getDrawable();
        float scale = base * currentZoom;
        float imageW = d.getIntrinsicWidth() * scale;
        float imageH = d.getIntrinsicHeight() * scale;
        if (Float.isNaN(transX)) transX = (getWidth() - imageW) / 2;
        if (Float.isNaN(transY)) transY = (getHeight() - imageH) / 2;
        transX = Math.min(0, Math.max(getWidth() - imageW, transX));
        transY = Math.min(0, Math.max(getHeight() - imageH, transY));
        matrix.reset();
        matrix.postScale(scale, scale);
        matrix.postTranslate(transX, transY);
        setImageMatrix(matrix);
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float newZoom = Math.max(1f, Math.min(MAX_ZOOM, currentZoom * factor));
        float applied = newZoom / currentZoom;
        transX = focusX - (focusX - transX) * applied;
        transY = focusY - (focusY - transY) * applied;
        currentZoom = newZoom;
        placementSet = true;
        applyMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (placeholder || getDrawable() == null) {
            return false;
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    transX += event.getX() - lastX;
                    transY += event.getY() - lastY;
                    placementSet = true;
                    applyMatrix();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP: {
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (getContext() instanceof CollageBaseActivity) {
                    ((CollageBaseActivity) getContext()).imagePlacementChanged(this);
                }
                break;
        }
        return true;
    }

    /**
     * A drop on this cell goes to the editor, which tells a photo from another cell (a swap) from a
     * preview out of the footer.
     */
    private class DropListener implements OnDragListener {
        @Override
        public boolean onDrag(View v, DragEvent event) {
            if (event.getAction() == DragEvent.ACTION_DROP && getContext() instanceof CollageBaseActivity
                    && event.getLocalState() != TouchImageView.this) {
                ((CollageBaseActivity) getContext()).dropOnCell(TouchImageView.this, event.getLocalState());
            }
            return true;
        }
    }
}
