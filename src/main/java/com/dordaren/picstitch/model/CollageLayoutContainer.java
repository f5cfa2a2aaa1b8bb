/*
 * A node of a collage layout tree that is also the live cell on screen. Weights, ids, flags and
 * the links to parent and children serialize; position, the rounded cell, its photo view, the edit
 * button and isResizing are transient. getFramesCount walks the tree, while makeEditButton,
 * removeEditButton and tearDown add and drop views on the cell held in layout.
 */
package com.dordaren.picstitch.model;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.dordaren.picstitch.R;
import com.dordaren.picstitch.ui.RoundedLayout;
import com.dordaren.picstitch.ui.TouchImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One node of a layout tree as the screens use it: weights and ids from the catalogue (or a custom
 * layout), and, once LayoutFormer has placed it, its size, position, view and photo. Only the tree and
 * its weights are serialized (custom layouts); the views are rebuilt each time.
 */
public class CollageLayoutContainer implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private int rootId;
    /**
     * The parent link is serialized too; Java serialization keeps shared references, so a tree
     * read back still points to its own nodes.
     */
    private CollageLayoutContainer parent;
    private List<CollageLayoutContainer> children = new ArrayList<>();
    private float widthWeight;
    private float heightWeight;
    private boolean vertical;
    private boolean last;
    /**
     * A stored flag, separate from hasChildren, which looks at the children list itself.
     */
    private boolean hasChild;
    private boolean purchased;
    private boolean isCustom;
    private int width;
    private int height;
    /**
     * Transient fields skip their initializer on deserialization, so position is null after a
     * custom layout is read back; getPosition recreates it.
     */
    private transient Point position = new Point();
    private transient RoundedLayout layout;
    private transient TouchImageView imageView;
    private transient Button editButton;
    /**
     * Transient, so it reads false after deserialization.
     */
    public transient boolean isResizing;

    public int getId() { return id; }

    public void setId(int id) { this.id = id; }

    public int getRootId() { return rootId; }

    public void setRootId(int rootId) { this.rootId = rootId; }

    public CollageLayoutContainer getParent() { return parent; }

    public void setParent(CollageLayoutContainer parent) { this.parent = parent; }

    public List<CollageLayoutContainer> getChildren() { return children; }

    public void setChildren(List<CollageLayoutContainer> children) { this.children = children; }

    public boolean hasChildren() { return children != null && !children.isEmpty(); }

    public float getWidthWeight() { return widthWeight; }

    public void setWidthWeight(float widthWeight) { this.widthWeight = widthWeight; }

    public float getHeightWeight() { return heightWeight; }

    public void setHeightWeight(float heightWeight) { this.heightWeight = heightWeight; }

    public boolean isVertical() { return vertical; }

    public void setVertical(boolean vertical) { this.vertical = vertical; }

    public boolean isLast() { return last; }

    public void setLast(boolean last) { this.last = last; }

    public boolean isHasChild() { return hasChild; }

    public void setHasChild(boolean hasChild) { this.hasChild = hasChild; }

    public boolean isPurchased() { return purchased; }

    public void setPurchased(boolean purchased) { this.purchased = purchased; }

    public boolean isCustom() { return isCustom; }

    public void setIsCustom(boolean isCustom) { this.isCustom = isCustom; }

    public int getWidth() { return width; }

    public void setWidth(int width) { this.width = width; }

    public int getHeight() { return height; }

    public void setHeight(int height) { this.height = height; }

    public Point getPosition() {
        // Example: a node read back from a custom layout gets a new (0, 0) point here on first
        // use.
        if (position == null) {
            position = new Point();
        }
        return position;
    }

    public void setPosition(Point position) { this.position = position; }

    /** Moves the point where the next child is placed. */
    public void addPosition(int dx, int dy) {
        // Goes through getPosition so it also works on a deserialized node.
        getPosition().offset(dx, dy);
    }

    public RoundedLayout getLayout() { return layout; }

    public void setLayout(RoundedLayout layout) { this.layout = layout; }

    public TouchImageView getImageView() { return imageView; }

    public void setImageView(TouchImageView imageView) { this.imageView = imageView; }

    /** The number of photo frames: the leaves of this tree. */
    public int getFramesCount() {
        // A null or empty child list counts as one frame. Example: a root with a leaf and a node
        // of three leaves gives 1 + 3 = 4.
        if (!hasChildren()) {
            return 1;
        }
        int count = 0;
        for (CollageLayoutContainer child : children) {
            count += child.getFramesCount();
        }
        return count;
    }

    /**
     * Puts the edit button on a cell that holds a photo. The button is handed to the screen's click
     * listener (the collage editor) with this container as its tag.
     */
    public void makeEditButton() {
        // Dropped first so repeated calls never leave two buttons on one cell.
        removeEditButton();
        // No button without a cell or a photo view, or while the view shows its placeholder.
        if (layout == null || imageView == null || imageView.isPlaceholder()) {
            return;
        }
        editButton = new Button(layout.getContext());
        editButton.setId(R.id.collage_edit_button);
        editButton.setText(R.string.edit);
        editButton.setTag(this);
        // The click listener is set only when the cell's context implements OnClickListener;
        // otherwise the button does nothing on click.
        if (layout.getContext() instanceof View.OnClickListener) {
            editButton.setOnClickListener((View.OnClickListener) layout.getContext());
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Sits in the cell's top end corner.
        params.addRule(RelativeLayout.ALIGN_PARENT_END);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layout.addView(editButton, params);
    }

    /** Lets go of the cell's views (LayoutFormer.clearImageViews). */
    public void tearDown() {
        removeEditButton();
        // Detaches the cell from whatever holds it before the references are dropped.
        if (layout != null && layout.getParent() != null) {
            ((ViewGroup) layout.getParent()).removeView(layout);
        }
        layout = null;
        imageView = null;
    }

    public void removeEditButton() {
        // Does nothing to views when no button exists; the reference is cleared either way.
        if (editButton != null && editButton.getParent() != null) {
            ((RelativeLayout) editButton.getParent()).removeView(editButton);
        }
        editButton = null;
    }
}
