/*
 * Each option builds a coloured shape drawable and adds it as a sticker to the sticker view, where
 * touch moves it and it is shown live. On Done the sticker view's own rendering, resized to the
 * picture's size, becomes the overlay. The base class lays that view exactly over the shown
 * picture, so positions carry over to the full-size result.
 */
package com.dordaren.reusable.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.PathShape;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.Shape;
import android.view.View;

import com.dordaren.reusable.utils.AppUtils;
import com.xiaopo.flying.sticker.DrawableSticker;

/**
 * Puts stickers on the photo or video: each option adds one in the middle, and a finger drags it.
 */
public class StickerActivity extends ToolActivity {
    /**
     * The intrinsic width and height of each sticker drawable, in pixels.
     */
    private static final int SIZE = 160;

    @Override
    protected String getToolTitle() {
        return "Stickers";
    }

    @Override
    protected void setUpTool() {
        stickerView.setVisibility(View.VISIBLE);
        addSticker("Star", star(), Color.YELLOW);
        addSticker("Heart", heart(), Color.RED);
        addSticker("Circle", new OvalShape(), Color.CYAN);
        addSticker("Square", new RectShape(), Color.GREEN);
    }

    private void addSticker(String label, final Shape shape, final int color) {
        addOption(label, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new drawable is made for each tap, so every sticker has its own drawable,
                // while stickers from the same option share one shape object.
                ShapeDrawable drawable = new ShapeDrawable(shape);
                drawable.getPaint().setColor(color);
                drawable.setIntrinsicWidth(SIZE);
                drawable.setIntrinsicHeight(SIZE);
                stickerView.addSticker(new DrawableSticker(drawable));
            }
        });
    }

    /**
     * Ten points alternate between radius 1 and 0.4 around (1, 1), 36 degrees apart, starting
     * straight up at -90 degrees, which gives five outer tips.
     */
    private static Shape star() {
        Path path = new Path();
        for (int i = 0; i < 10; i++) {
            double angle = Math.PI / 5 * i - Math.PI / 2;
            float radius = i % 2 == 0 ? 1f : 0.4f;
            float x = 1f + radius * (float) Math.cos(angle);
            float y = 1f + radius * (float) Math.sin(angle);
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        path.close();
        // The 2x2 standard size matches the path's box, so the shape scales to the drawable's
        // bounds.
        return new PathShape(path, 2f, 2f);
    }

    private static Shape heart() {
        Path path = new Path();
        // Starts at the bottom tip, curves up the left lobe to the notch at (1, 0.5), then down
        // the right lobe back to the tip.
        path.moveTo(1f, 1.8f);
        path.cubicTo(-0.6f, 0.7f, 0.4f, -0.3f, 1f, 0.5f);
        path.cubicTo(1.6f, -0.3f, 2.6f, 0.7f, 1f, 1.8f);
        path.close();
        return new PathShape(path, 2f, 2f);
    }

    @Override
    protected boolean overlayIsLive() {
        return true;
    }

    @Override
    protected boolean hasEdit() {
        return !stickerView.getStickers().isEmpty();
    }

    @Override
    protected Bitmap createOverlay(int width, int height) {
        // createBitmap can give null, and then no overlay is laid.
        Bitmap overlay = hasEdit() ? stickerView.createBitmap() : null;
        return overlay == null ? null : AppUtils.resizeBitmap(overlay, width, height);
    }
}
