/*
 * Offers five fixed aspect ratios as tool options. Picking one sets the ratio that both the bitmap
 * crop and the video crop filter use, and each cuts the largest centred rectangle of that shape
 * from the frame.
 */
package com.dordaren.reusable.activity;

import android.graphics.Bitmap;
import android.view.View;

import java.util.Locale;

/**
 * Crops the photo or video to a chosen aspect ratio, keeping its centre.
 */
public class CropActivity extends ToolActivity {
    /** Width / height of the crop; 0 until one is chosen. */
    private float ratio = 0f;

    @Override
    protected String getToolTitle() {
        return "Crop";
    }

    @Override
    protected void setUpTool() {
        addRatio("Square", 1f);
        addRatio("4:3", 4f / 3f);
        addRatio("3:4", 3f / 4f);
        addRatio("16:9", 16f / 9f);
        addRatio("9:16", 9f / 16f);
    }

    private void addRatio(String label, final float value) {
        addOption(label, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ratio = value;
            }
        });
    }

    @Override
    protected boolean hasEdit() {
        // False until a ratio option has been tapped.
        return ratio > 0f;
    }

    @Override
    protected Bitmap editBitmap(Bitmap source) {
        if (ratio <= 0f) {
            return source;
        }
        // For a 4000x3000 photo at 16:9, width is min(4000, 5333) = 4000 and height is min(3000,
        // 2250) = 2250, so the crop starts 375 px down and keeps full width.
        int width = Math.min(source.getWidth(), Math.round(source.getHeight() * ratio));
        int height = Math.min(source.getHeight(), Math.round(source.getWidth() / ratio));
        return Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2,
                Math.max(width, 1), Math.max(height, 1));
    }

    @Override
    protected String videoFilter() {
        // %1$f feeds the same ratio to both sides, trunc(x/2)*2 rounds each side down to an even
        // size, and Locale.US keeps a dot as the decimal mark inside the filter text.
        return String.format(Locale.US, "crop=w='trunc(min(iw,ih*%1$f)/2)*2':h='trunc(min(ih,iw/%1$f)/2)*2'", ratio);
    }
}
