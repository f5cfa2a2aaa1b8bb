/*
 * Auto-levels and saturates photos in Java, scaled by the slider. Each channel is stretched
 * between clipped low and high points, then colours are pushed away from grey. For videos it
 * returns an FFmpeg eq filter whose contrast and saturation come from the same slider value.
 */
package com.dordaren.reusable.activity;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.Locale;

/**
 * Enhances the photo or video: stretches each colour channel to the full range and livens the
 * colours; the slider sets how much.
 */
public class EnhanceActivity extends ToolActivity {

    @Override
    protected String getToolTitle() {
        return "Enhance";
    }

    @Override
    protected void setUpTool() {
        showSlider(50);
    }

    @Override
    protected boolean hasEdit() {
        return toolSlider.getProgress() > 0;
    }

    private float amount() {
        return toolSlider.getProgress() / 100f;
    }

    @Override
    protected Bitmap editBitmap(Bitmap source) {
        // At slider 0 the untouched source comes back and no new bitmap is made.
        if (!hasEdit()) {
            return source;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);

        // The darkest and lightest percent of each channel are stretched to 0 and 255.
        int[][] histogram = new int[3][256];
        for (int pixel : pixels) {
            histogram[0][Color.red(pixel)]++;
            histogram[1][Color.green(pixel)]++;
            histogram[2][Color.blue(pixel)]++;
        }
        int[] low = new int[3];
        int[] high = new int[3];
        // With 10,000 pixels clip is 100. low stops at the first level where the running count
        // from 0 passes 100, and high does the same counting down from 255.
        int clip = pixels.length / 100;
        for (int c = 0; c < 3; c++) {
            int count = 0;
            low[c] = 0;
            while (low[c] < 255 && (count += histogram[c][low[c]]) <= clip) {
                low[c]++;
            }
            count = 0;
            high[c] = 255;
            while (high[c] > 0 && (count += histogram[c][high[c]]) <= clip) {
                high[c]--;
            }
            // A flat channel can leave high at or below low; a single-colour picture stops both at
            // that colour. The full range is used then, which keeps the divisor in the stretch
            // below above zero.
            if (high[c] <= low[c]) {
                low[c] = 0;
                high[c] = 255;
            }
        }

        float amount = amount();
        float saturation = 1f + 0.4f * amount;
        for (int i = 0; i < pixels.length; i++) {
            int pixel = pixels[i];
            float[] rgb = {Color.red(pixel), Color.green(pixel), Color.blue(pixel)};
            for (int c = 0; c < 3; c++) {
                // With low 20, high 220 and value 120, stretched is 127.5, and amount 0.5 moves
                // the value half way, to 123.75. stretched can fall outside 0..255, and clamp
                // handles that.
                float stretched = (rgb[c] - low[c]) * 255f / (high[c] - low[c]);
                rgb[c] = rgb[c] + (stretched - rgb[c]) * amount;
            }
            // Grey uses luma weights, and each channel is moved away from it by the saturation
            // factor, which is 1.2 at amount 0.5. The original alpha is carried over.
            float grey = 0.299f * rgb[0] + 0.587f * rgb[1] + 0.114f * rgb[2];
            pixels[i] = Color.argb(Color.alpha(pixel), clamp(grey + (rgb[0] - grey) * saturation),
                    clamp(grey + (rgb[1] - grey) * saturation), clamp(grey + (rgb[2] - grey) * saturation));
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Rounds to the nearest integer, then bounds the result to 0..255.
     */
    static int clamp(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }

    @Override
    protected String videoFilter() {
        float amount = amount();
        // Locale.US keeps the decimal separator a dot. Slider 50 gives contrast 1.15 and
        // saturation 1.2, each printed with six decimals.
        return String.format(Locale.US, "eq=contrast=%f:saturation=%f", 1f + 0.3f * amount, 1f + 0.4f * amount);
    }
}
