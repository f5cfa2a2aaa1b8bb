/*
 * Holds a colour as four float channels and packs them into an Android ARGB int.
 */
package com.dordaren.picstitch.model;

import android.graphics.Color;

/**
 * Colour channels from 0 to 1.
 */
public class CollageColorAttributes {
    public float alpha;
    public float red;
    public float green;
    public float blue;

    public int toColor() {
        // Example: alpha 0.5 rounds to 128.
        return Color.argb(Math.round(alpha * 255), Math.round(red * 255), Math.round(green * 255), Math.round(blue * 255));
    }
}
