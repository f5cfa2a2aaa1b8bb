package com.dordaren.reusable.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.dordaren.reusable.ui.PaintOverlayView;

/**
 * Brushes an effect onto the photo (EXTRA_BLENDTYPE): "blur" softens, "whiten" brightens and takes
 * the yellow out (teeth, eyes), "redeye" takes the red out of red eyes, "splash" keeps the colour
 * only where brushed and turns the rest grey. Without brushing, blur, whiten and redeye apply to
 * the whole photo, and splash turns it all grey. The slider sets the strength.
 */
public class CustomBlendActivity extends ToolActivity {
    private String blendType = "blur";

    @Override
    protected void readExtras(Intent intent) {
        super.readExtras(intent);
        String type = intent.getStringExtra("EXTRA_BLENDTYPE");
        if (type != null) {
            blendType = type;
        }
    }

    @Override
    protected String getToolTitle() {
        switch (blendType) {
            case "whiten":
                return "Whiten";
            case "redeye":
                return "Red Eye";
            case "splash":
                return "Splash";
            default:
                return "Blur";
        }
    }

    @Override
    protected void setUpTool() {
        paintView.setVisibility(android.view.View.VISIBLE);
        paintView.setColor(Color.argb(128, 255, 255, 255));
        paintView.setStrokeWidth(48f);
        paintView.setOnPaintListener(new PaintOverlayView.OnPaintListener() {
            @Override
            public void onPainted(PaintOverlayView view) {
                refreshPreview();
            }
        });
        showSlider(50);
    }

    @Override
    protected boolean hasEdit() {
        return toolSlider.getProgress() > 0 || "splash".equals(blendType);
    }

    @Override
    protected Bitmap editBitmap(Bitmap source) {
        if (!hasEdit()) {
            return source;
        }
        float strength = toolSlider.getProgress() / 100f;
        Bitmap effected;
        switch (blendType) {
            case "whiten":
                effected = mapPixels(source, WHITEN, strength);
                break;
            case "redeye":
                effected = mapPixels(source, REDEYE, strength);
                break;
            case "splash":
                effected = mapPixels(source, GREY, strength);
                break;
            default:
                effected = blur(source, 2 + Math.round(strength * 14));
        }
        if (!paintView.hasStrokes()) {
            return effected;
        }
        Bitmap mask = paintView.render(source.getWidth(), source.getHeight());
        // Splash keeps the source's colour where brushed; the others show the effect there.
        return "splash".equals(blendType) ? maskedOver(effected, source, mask) : maskedOver(source, effected, mask);
    }

    /** base with top drawn over it wherever the mask has been brushed. */
    static Bitmap maskedOver(Bitmap base, Bitmap top, Bitmap mask) {
        // Brushed strokes are half transparent on screen; the mask counts any of them as fully on.
        Bitmap opaqueMask = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
        Paint toOpaque = new Paint();
        toOpaque.setColorFilter(new ColorMatrixColorFilter(new float[]{
                0, 0, 0, 0, 255, 0, 0, 0, 0, 255, 0, 0, 0, 0, 255, 0, 0, 0, 255, 0}));
        new Canvas(opaqueMask).drawBitmap(mask, 0, 0, toOpaque);

        Bitmap masked = top.copy(Bitmap.Config.ARGB_8888, true);
        Paint keepInside = new Paint();
        keepInside.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        new Canvas(masked).drawBitmap(opaqueMask, 0, 0, keepInside);

        Bitmap result = base.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(result).drawBitmap(masked, 0, 0, null);
        return result;
    }

    /** A soft blur: the picture scaled down by the radius and back up, filtered. */
    static Bitmap blur(Bitmap source, int radius) {
        int width = Math.max(1, source.getWidth() / radius);
        int height = Math.max(1, source.getHeight() / radius);
        Bitmap small = Bitmap.createScaledBitmap(source, width, height, true);
        return Bitmap.createScaledBitmap(small, source.getWidth(), source.getHeight(), true);
    }

    interface PixelMap {
        int map(int pixel, float strength);
    }

    static final PixelMap WHITEN = new PixelMap() {
        @Override
        public int map(int pixel, float strength) {
            int r = Color.red(pixel), g = Color.green(pixel), b = Color.blue(pixel);
            // Yellow out: blue is raised towards red and green; then everything is lightened.
            float blue = b + (Math.max(b, (r + g) / 2f) - b) * strength;
            float lift = 0.35f * strength;
            return Color.argb(Color.alpha(pixel), EnhanceActivity.clamp(r + (255 - r) * lift),
                    EnhanceActivity.clamp(g + (255 - g) * lift), EnhanceActivity.clamp(blue + (255 - blue) * lift));
        }
    };

    static final PixelMap REDEYE = new PixelMap() {
        @Override
        public int map(int pixel, float strength) {
            int r = Color.red(pixel), g = Color.green(pixel), b = Color.blue(pixel);
            if (r < 60 || r < 1.5f * Math.max(g, b)) {
                return pixel;
            }
            float darkRed = (g + b) / 2f;
            return Color.argb(Color.alpha(pixel), EnhanceActivity.clamp(r + (darkRed - r) * (0.5f + 0.5f * strength)), g, b);
        }
    };

    static final PixelMap GREY = new PixelMap() {
        @Override
        public int map(int pixel, float strength) {
            int grey = EnhanceActivity.clamp(0.299f * Color.red(pixel) + 0.587f * Color.green(pixel) + 0.114f * Color.blue(pixel));
            return Color.argb(Color.alpha(pixel), grey, grey, grey);
        }
    };

    static Bitmap mapPixels(Bitmap source, PixelMap map, float strength) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = map.map(pixels[i], strength);
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
