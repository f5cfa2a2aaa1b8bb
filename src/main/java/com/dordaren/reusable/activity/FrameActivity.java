/*
 * Draws a solid border of the chosen colour as an overlay. There is no frame until a colour option
 * is tapped, and the slider sets the border's width as a share of the shorter side.
 */
package com.dordaren.reusable.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Puts a frame of the chosen colour around the photo or video; the slider sets its width.
 */
public class FrameActivity extends ToolActivity {
    /**
     * Null until an option is tapped, which keeps hasEdit false.
     */
    private Integer frameColor = null;

    @Override
    protected String getToolTitle() {
        return "Frames";
    }

    @Override
    protected void setUpTool() {
        addFrame("White", Color.WHITE);
        addFrame("Black", Color.BLACK);
        addFrame("Gray", Color.GRAY);
        addFrame("Red", Color.RED);
        addFrame("Blue", Color.BLUE);
        showSlider(30);
    }

    private void addFrame(String label, final int color) {
        addOption(label, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                frameColor = color;
            }
        });
    }

    @Override
    protected boolean hasEdit() {
        // Slider 0 also counts as no edit, so Done returns the input untouched.
        return frameColor != null && toolSlider.getProgress() > 0;
    }

    @Override
    protected Bitmap createOverlay(int width, int height) {
        if (!hasEdit()) {
            return null;
        }
        // The slider gives the frame's width, up to a fifth of the shorter side.
        float frameWidth = Math.min(width, height) * toolSlider.getProgress() / 500f;
        Bitmap overlay = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(frameColor);
        paint.setStyle(Paint.Style.STROKE);
        // A stroke is centred on the rectangle's edge, so half of it falls outside the bitmap;
        // doubling leaves frameWidth visible. For example, slider 30 on a 1000-pixel shorter side
        // gives a visible 60.
        paint.setStrokeWidth(frameWidth * 2f);
        new Canvas(overlay).drawRect(0, 0, width, height, paint);
        return overlay;
    }
}
