/*
 * Draws a collage cell as a rounded tile: drawing is clipped to a rounded rectangle, the tile is
 * filled with an active or default color, a centered reticle is added, and an optional blue border
 * is drawn. The corner radius is a static field, so setting it on one instance changes it for
 * every instance. The reticle and border are left out while CollageContainerManager reports an
 * export in progress, and the reticle is drawn only when the view's context is the application
 * context.
 */
package com.dordaren.picstitch.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.dordaren.picstitch.R;
import com.dordaren.picstitch.model.CollageContainerManager;
import com.dordaren.picstitch.utils.PSAppUtils;

// Creates rounded layout
public class RoundedLayout extends RelativeLayout {
    /**
     * Shared by every instance; it holds a value already scaled by setRadius.
     */
    private static float radius=0.0f;
    private boolean isBorderDrawing = false;
    private boolean active = false; // Active ImageLayout draws differently from inactive ones

    public RoundedLayout(Context c)
    {
        super(c);
    }

    public void setActive(boolean state) {
        active = state;
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        // The clip is set before anything else is drawn, so the fill, reticle and border drawn
        // below are all cut to the rounded corners.
        Path clippingPath = new Path();
        RectF rect = new RectF(0, 0, this.getWidth(), this.getHeight());
        clippingPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
        canvas.clipPath(clippingPath);
        super.onDraw(canvas);

        int sdkVersionInt = Build.VERSION.SDK_INT;

        // Draw the fill
        Rect r = new Rect();
        r.set(0,0,getWidth(), getHeight());
        Paint p = new Paint();
        // The fill is drawn after super.onDraw and covers the whole view, so the color chosen here
        // is what shows through under the children.
        if(active) { // Paint the active background
            if(sdkVersionInt >= Build.VERSION_CODES.M)
                p.setColor(ContextCompat.getColor(getContext(), R.color.layout_active_background));
            else
                p.setColor(getResources().getColor(R.color.layout_active_background));
        }
        else { // Paint the default background
            if(sdkVersionInt >= Build.VERSION_CODES.M)
                p.setColor(ContextCompat.getColor(getContext(), R.color.layout_default_background));
            else
                p.setColor(getResources().getColor(R.color.layout_default_background));
        }
        p.setAntiAlias(true);
        p.setFilterBitmap(true);
        canvas.drawRect(r,p);

        // Draw the reticle
        int reticleRadius = PSAppUtils.calculateScaledValue(30); // Radius around center point that defines reticle
        // Gap around the center where the thick arms stop, leaving the thin lines alone near the
        // middle; reticleHalfWidth is half the thickness of the thick arms.
        int reticleHoleRadius = PSAppUtils.calculateScaledValue(20);
        int reticleHalfWidth = PSAppUtils.calculateScaledValue(2);

        Context parentContext = getContext();
        // Both conditions must hold: no export is running and the view was built with the
        // application context itself.
        if(!CollageContainerManager.isExporting && parentContext == parentContext.getApplicationContext() ) {

            // Thin horizontal line through the center
            Rect reticle1 = new Rect();
            // With values of 30, 20 and 2 on a 200 by 100 view centered at (100, 50), this thin
            // line spans x 70 to 130 and y 49 to 51, and the thick left arm drawn next spans x 70
            // to 80 and y 48 to 52.
            reticle1.set(getWidth() / 2 - reticleRadius, getHeight() / 2 - 1, getWidth() / 2 + reticleRadius, getHeight() / 2 + 1);
            p = new Paint();

            if (sdkVersionInt >= Build.VERSION_CODES.M)
                p.setColor(ContextCompat.getColor(getContext(), R.color.reticle));
            else
                p.setColor(getResources().getColor(R.color.reticle));
            p.setAntiAlias(true);
            p.setFilterBitmap(true);
            p.setStyle(Paint.Style.FILL);
            canvas.drawRect(reticle1, p);

            // Thick left section with a gap between it and right section
            reticle1 = new Rect();
            reticle1.set(getWidth() / 2 - reticleRadius, getHeight() / 2 - reticleHalfWidth, getWidth() / 2 - reticleHoleRadius, getHeight() / 2 + reticleHalfWidth);
            canvas.drawRect(reticle1, p);
            //right section with a gap between it and left section
            Rect reticle2 = new Rect();
            reticle2.set(getWidth() / 2 + reticleHoleRadius, getHeight() / 2 - reticleHalfWidth, getWidth() / 2 + reticleRadius, getHeight() / 2 + reticleHalfWidth);
            canvas.drawRect(reticle2, p);

            // Thin vertical line through the center
            reticle1 = new Rect();
            reticle1.set(getWidth() / 2 - 1, getHeight() / 2 - reticleRadius, getWidth() / 2 + 1, getHeight() / 2 + reticleRadius);
            canvas.drawRect(reticle1, p);

            // Thick top section with a gap between it and bottom section
            reticle1 = new Rect();
            reticle1.set(getWidth() / 2 - reticleHalfWidth, getHeight() / 2 - reticleRadius, getWidth() / 2 + reticleHalfWidth, getHeight() / 2 - reticleHoleRadius);
            canvas.drawRect(reticle1, p);
            //bottom section with a gap between it and top section
            reticle2 = new Rect();
            reticle2.set(getWidth() / 2 - reticleHalfWidth, getHeight() / 2 + reticleHoleRadius, getWidth() / 2 + reticleHalfWidth, getHeight() / 2 + reticleRadius);
            canvas.drawRect(reticle2, p);

            // The same paint is reused for a ring at the ends of the arms, with a stroke as thick
            // as the arms.
            p.setStyle(Paint.Style.STROKE);
            p.setStrokeWidth(reticleHalfWidth*2);
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, reticleRadius, p);
        }

        // Draw the border if enabled
        if(isBorderDrawing && !CollageContainerManager.isExporting) {
            // The border is drawn whenever it is enabled and no export is running, whatever the
            // context.
            RectF rec = new RectF();
            rec.set(0, 0, getWidth(), getHeight());
            Paint p2 = new Paint();
            p2.setColor(Color.parseColor("#04C7FF"));
            // The stroke is centered on the view's edge, so only the inner half of its width lies
            // inside the clipped area.
            p2.setStrokeWidth(PSAppUtils.calculateScaledValue(20));
            p2.setStyle(Paint.Style.STROKE);
            p2.setAntiAlias(true);
            p2.setFilterBitmap(true);
            canvas.drawRoundRect(rec,radius,radius, p2);
        }
    }

    public static float getRadius() {
        return radius;
    }
    /**
     * Scales the given radius and stores it in the shared field; it takes effect on the next draw
     * of any instance.
     */
    public void setRadius(float r) {
        radius = PSAppUtils.calculateScaledValue(r);
    }
    public boolean isBorderDrawing() {
        return isBorderDrawing;
    }
    public void setBorderDrawing(boolean d) {
        isBorderDrawing = d;
    }

}
