package com.dordaren.picstitch.model;

/**
 * Translation of a cell's photo inside its frame, in pixels.
 */
public class CollageOffsetAttributes {
    public int X;
    public int Y;
}
