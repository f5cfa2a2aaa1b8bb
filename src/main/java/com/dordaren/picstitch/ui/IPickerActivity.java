package com.dordaren.picstitch.ui;

import com.dordaren.picstitch.model.ImageItem;

import java.util.ArrayList;

/**
 * Implemented by the activity that hosts the grabbers and receives the
 * photos the user selects in them.
 */
public interface IPickerActivity {

    void onSelectPhoto(ImageItem item);

    void onDeselectPhoto(ImageItem item);

    void performSelectPhoto(ImageItem item);

    void performSelectPhotos(ArrayList<ImageItem> items);

    /** Lets the grabber signify a deselection. */
    boolean deselectPhoto(String uri);

    /**
     * maxSelections is only meaningful when this returns true.
     */
    boolean allowMultiSelect();

    /**
     * The maximum number of selections allowed if the activity supports
     * multiselection.
     */
    int maxSelections();

    /**
     * Returns a boolean; its meaning is set by the implementing activity.
     */
    boolean chooseTexture();

    void cancelSelection();

    /** Sets the grabber spinner selection. */
    void setGrabberSelection(int selection);

    void resetCloseButton();

    void highlightCloseButton();

    /** Refresh the current grabber. */
    void refreshCurrentGrabber();
}
