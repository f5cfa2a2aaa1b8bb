package com.dordaren.picstitch.model;

/**
 * Size and position of a node. On the root it holds the export size.
 */
public class CollageFrameAttributes {
    public int Width;
    public int Height;
    public int X;
    public int Y;
}
