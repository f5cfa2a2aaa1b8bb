package com.dordaren.reusable.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A transparent view laid over the picture that the finger draws on: strokes for drawing and for
 * the brushed areas of the blend tools, and the last touched point for the focus tool.
 */
public class PaintOverlayView extends View {

    public interface OnPaintListener {
        void onPainted(PaintOverlayView view);
    }

    private static class Stroke {
        final Path path = new Path();
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    private final List<Stroke> strokes = new ArrayList<>();
    private int color = Color.WHITE;
    private float strokeWidth = 24f;
    private PointF lastPoint;
    private OnPaintListener listener;

    public PaintOverlayView(Context context) {
        super(context);
    }

    public PaintOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void setOnPaintListener(OnPaintListener listener) {
        this.listener = listener;
    }

    public boolean hasStrokes() {
        return !strokes.isEmpty();
    }

    public void clear() {
        strokes.clear();
        lastPoint = null;
        invalidate();
    }

    /** The last touched point as a fraction of the view's size, or null before any touch. */
    public PointF getLastPoint() {
        if (lastPoint == null || getWidth() <= 0 || getHeight() <= 0) {
            return null;
        }
        return new PointF(lastPoint.x / getWidth(), lastPoint.y / getHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                Stroke stroke = new Stroke();
                stroke.paint.setColor(color);
                stroke.paint.setStyle(Paint.Style.STROKE);
                stroke.paint.setStrokeWidth(strokeWidth);
                stroke.paint.setStrokeCap(Paint.Cap.ROUND);
                stroke.paint.setStrokeJoin(Paint.Join.ROUND);
                stroke.path.moveTo(x, y);
                stroke.path.lineTo(x + 0.1f, y);
                strokes.add(stroke);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (!strokes.isEmpty()) {
                    strokes.get(strokes.size() - 1).path.lineTo(x, y);
                }
                break;
            default:
                return super.onTouchEvent(event);
        }
        lastPoint = new PointF(x, y);
        invalidate();
        if (event.getActionMasked() == MotionEvent.ACTION_UP && listener != null) {
            listener.onPainted(this);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Stroke stroke : strokes) {
            canvas.drawPath(stroke.path, stroke.paint);
        }
    }

    /** The strokes, scaled from this view's size, on a transparent bitmap of the given size. */
    public Bitmap render(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (getWidth() > 0 && getHeight() > 0) {
            canvas.scale(width / (float) getWidth(), height / (float) getHeight());
        }
        for (Stroke stroke : strokes) {
            canvas.drawPath(stroke.path, stroke.paint);
        }
        return bitmap;
    }
}
