/*
 * Paints one of three gradients over the whole picture as an overlay. An option picks the gradient
 * and the slider scales its opacity. Nothing is laid until an option is tapped.
 */
package com.dordaren.reusable.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.view.View;

/**
 * Lays a light overlay (light leak, vignette, sunset) over the photo or video; the slider sets how
 * strong it is.
 */
public class OverlayActivity extends ToolActivity {
    /**
     * The overlay kinds. NONE is only the starting value, because no option sets it.
     */
    private static final int NONE = 0, LIGHT_LEAK = 1, VIGNETTE = 2, SUNSET = 3;
    private int overlayType = NONE;

    @Override
    protected String getToolTitle() {
        return "Overlays";
    }

    @Override
    protected void setUpTool() {
        addOverlay("Light Leak", LIGHT_LEAK);
        addOverlay("Vignette", VIGNETTE);
        addOverlay("Sunset", SUNSET);
        showSlider(70);
    }

    private void addOverlay(String label, final int type) {
        addOption(label, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                overlayType = type;
            }
        });
    }

    @Override
    protected boolean hasEdit() {
        return overlayType != NONE && toolSlider.getProgress() > 0;
    }

    @Override
    protected Bitmap createOverlay(int width, int height) {
        if (!hasEdit()) {
            return null;
        }
        Bitmap overlay = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Slider 70 gives alpha 178, and 100 gives 255.
        int alpha = 255 * toolSlider.getProgress() / 100;
        // The diagonal, so the gradients can reach the far corners.
        float radius = (float) Math.hypot(width, height);
        Shader shader;
        if (overlayType == LIGHT_LEAK) {
            // An orange glow from the top-left corner, fading to transparent at 60% of the
            // diagonal.
            shader = new RadialGradient(0, 0, radius * 0.6f, Color.argb(alpha, 255, 140, 40), Color.TRANSPARENT, Shader.TileMode.CLAMP);
        } else if (overlayType == VIGNETTE) {
            // Centred on the picture, transparent out to a quarter of the diagonal, then darkening
            // to black at the corners, which lie half the diagonal away.
            shader = new RadialGradient(width / 2f, height / 2f, radius / 2f,
                    new int[]{Color.TRANSPARENT, Color.TRANSPARENT, Color.argb(alpha, 0, 0, 0)}, new float[]{0f, 0.5f, 1f}, Shader.TileMode.CLAMP);
        } else {
            // Runs top to bottom from orange to purple at two thirds of the alpha, for example 118
            // when alpha is 178.
            shader = new LinearGradient(0, 0, 0, height, Color.argb(alpha * 2 / 3, 255, 120, 0), Color.argb(alpha * 2 / 3, 120, 0, 160), Shader.TileMode.CLAMP);
        }
        paint.setShader(shader);
        new Canvas(overlay).drawRect(0, 0, width, height, paint);
        return overlay;
    }
}
