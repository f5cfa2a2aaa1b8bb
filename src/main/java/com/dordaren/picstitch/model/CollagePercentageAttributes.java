package com.dordaren.picstitch.model;

/**
 * A node's share of its parent's width and height (its layout weights).
 */
public class CollagePercentageAttributes {
    public float Width;
    public float Height;
}
