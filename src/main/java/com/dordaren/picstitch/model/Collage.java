package com.dordaren.picstitch.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One node of a catalogue layout as stored in R.raw.layouts: its share of the parent's width and
 * height, and its child nodes. A leaf is one photo frame. The children of a vertical node have width
 * weight 1 and split the height; those of a horizontal node split the width.
 */
public class Collage implements Serializable {
    private static final long serialVersionUID = 1L;

    private float widthWeight;
    private float heightWeight;
    private final List<Collage> childCollages = new ArrayList<>();

    public Collage(float widthWeight, float heightWeight) {
        this.widthWeight = widthWeight;
        this.heightWeight = heightWeight;
    }

    public float getWidthWeight() {
        return widthWeight;
    }

    public float getHeightWeight() {
        return heightWeight;
    }

    public List<Collage> getChildCollages() {
        return childCollages;
    }

    public boolean hasChildren() {
        return !childCollages.isEmpty();
    }
}
