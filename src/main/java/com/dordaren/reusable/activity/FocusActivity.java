/*
 * Builds a soft round mask around a chosen centre, uses it to cut a sharp copy of the picture down
 * to that circle, and draws that circle over a blurred copy. Taps reach it through the paint
 * view's paint listener: the last point becomes the centre and the preview is redrawn. The slider
 * sets the circle's size relative to the shorter side.
 */
package com.dordaren.reusable.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import com.dordaren.reusable.ui.PaintOverlayView;

/**
 * Keeps a round area of the photo sharp and blurs the rest. A tap on the photo sets the area's
 * centre (the middle at first); the slider sets its size.
 */
public class FocusActivity extends ToolActivity {
    /**
     * (0.5, 0.5) is the middle. editBitmap multiplies it by the bitmap's size, so the same centre
     * works for the preview and the full-size picture.
     */
    private PointF center = new PointF(0.5f, 0.5f);

    @Override
    protected String getToolTitle() {
        return "Focus";
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void setUpTool() {
        paintView.setVisibility(View.VISIBLE);
        // Strokes are transparent, so the paint view only catches taps and leaves nothing visible.
        paintView.setColor(Color.TRANSPARENT);
        paintView.setOnPaintListener(new PaintOverlayView.OnPaintListener() {
            @Override
            public void onPainted(PaintOverlayView view) {
                PointF point = view.getLastPoint();
                if (point != null) {
                    center = point;
                    refreshPreview();
                }
            }
        });
        showSlider(40);
    }

    @Override
    protected boolean hasEdit() {
        // Always true, because even untouched the default centre and size make an edit.
        return true;
    }

    @Override
    protected Bitmap editBitmap(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        // Slider 40 gives 0.34 of the shorter side, for example 272 on a 1000x800 picture. The
        // floor of 1 keeps the gradient's radius positive on tiny bitmaps.
        float radius = Math.max(1f, Math.min(width, height) * (0.1f + 0.6f * toolSlider.getProgress() / 100f));
        Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The gradient is opaque white up to 60% of the radius and fades to transparent at the
        // radius. CLAMP keeps everything beyond the radius transparent.
        paint.setShader(new RadialGradient(center.x * width, center.y * height, radius,
                new int[]{Color.WHITE, Color.WHITE, Color.TRANSPARENT}, new float[]{0f, 0.6f, 1f}, Shader.TileMode.CLAMP));
        new Canvas(mask).drawRect(0, 0, width, height, paint);

        // The copy is mutable because a Canvas can only draw into a mutable bitmap.
        Bitmap sharpArea = source.copy(Bitmap.Config.ARGB_8888, true);
        Paint keepInside = new Paint();
        // DST_IN keeps each copied pixel only as far as the mask is opaque, so the copy becomes
        // the sharp circle with a soft edge.
        keepInside.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.DST_IN));
        new Canvas(sharpArea).drawBitmap(mask, 0, 0, keepInside);

        // The blurred picture is copied to a mutable bitmap so the sharp circle can be drawn on
        // top of it.
        Bitmap result = CustomBlendActivity.blur(source, 8).copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(result).drawBitmap(sharpArea, 0, 0, null);
        return result;
    }
}
