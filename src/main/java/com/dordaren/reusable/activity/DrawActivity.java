/*
 * Lets the user draw strokes on the picture through the shared paint view, which shows them live
 * above the preview. The colour options and Clear act on that view, and each preview refresh turns
 * the slider's value into the stroke width. On Done the strokes are rendered at the picture's size
 * as the overlay.
 */
package com.dordaren.reusable.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

/**
 * Draws with the finger on the photo or video in the chosen colour; the slider sets the line's
 * width.
 */
public class DrawActivity extends ToolActivity {

    @Override
    protected String getToolTitle() {
        return "Draw";
    }

    @Override
    protected void setUpTool() {
        paintView.setVisibility(View.VISIBLE);
        // Red is set here as well as offered, so strokes have a colour before any option is
        // tapped.
        paintView.setColor(Color.RED);
        addColor("Red", Color.RED);
        addColor("White", Color.WHITE);
        addColor("Black", Color.BLACK);
        addColor("Yellow", Color.YELLOW);
        addColor("Blue", Color.BLUE);
        addOption("Clear", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                paintView.clear();
            }
        });
        showSlider(20);
    }

    private void addColor(String label, final int color) {
        addOption(label, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                paintView.setColor(color);
            }
        });
    }

    @Override
    protected void refreshPreview() {
        // The width runs from 4 at slider 0 to 54 at 100, and the default 20 gives 14. It is set
        // before the base call, which returns early for videos, so the slider still changes the
        // width there.
        paintView.setStrokeWidth(4f + toolSlider.getProgress() / 2f);
        super.refreshPreview();
    }

    /**
     * The strokes are already visible in the paint view, so the preview must not bake them in a
     * second time.
     */
    @Override
    protected boolean overlayIsLive() {
        return true;
    }

    @Override
    protected boolean hasEdit() {
        return paintView.hasStrokes();
    }

    @Override
    protected Bitmap createOverlay(int width, int height) {
        // With no strokes there is no overlay, so Done has nothing to lay over the picture.
        return paintView.hasStrokes() ? paintView.render(width, height) : null;
    }
}
