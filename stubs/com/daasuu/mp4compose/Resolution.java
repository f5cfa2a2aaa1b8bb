// Stand-in for com.daasuu.mp4compose.Resolution (not served): an output width and height.
package com.daasuu.mp4compose;

public class Resolution {
    private final int width;
    private final int height;

    public Resolution(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }
}
