/*
 * A top-anchored dialog of checkable buttons, one per aspect ratio, that records the chosen ratio
 * in a static field shared by every instance and reports it to an optional listener. onCreate tags
 * each button with its ratio and checks the one matching the stored value; onClick reads the tag
 * back, moves the check, then calls the listener. Other code reads or sets the ratio through the
 * static accessors without opening the dialog.
 */
package com.dordaren.picstitch.layoutmanagement;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckedTextView;

import com.dordaren.picstitch.R;
import com.dordaren.picstitch.databinding.AspectDialogLayoutBinding;
import com.dordaren.reusable.utils.Constants;

/**
 * The aspect bar: one button per collage shape. The chosen shape is kept for the whole app (the
 * exporters read it) and handed to the listener.
 */
public class CollageAspect extends Dialog implements View.OnClickListener {

    public interface OnAspectChangedListener {
        void onAspectChanged(Constants.AspectRatio aspectRatio);
    }

    /**
     * Static, so it outlives each dialog and stays 1x1 until a click or setAspectRatio changes it.
     */
    private static Constants.AspectRatio aspectRatio = Constants.AspectRatio.AspectRatio1x1;

    private final OnAspectChangedListener listener;
    private final int offsetY;
    private AspectDialogLayoutBinding binding;

    public CollageAspect(Activity activity, int offsetY, OnAspectChangedListener listener) {
        super(activity, R.style.aspect_dialog);
        this.listener = listener;
        this.offsetY = offsetY;
    }

    public static Constants.AspectRatio getAspectRatio() {
        return aspectRatio;
    }

    public static void setAspectRatio(Constants.AspectRatio ratio) {
        aspectRatio = ratio;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = AspectDialogLayoutBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        getWindow().setGravity(Gravity.TOP);
        // Places the dialog one pixel below offsetY; with gravity TOP, y counts down from the top
        // of the window.
        getWindow().getAttributes().y = offsetY + 1;
        Object[][] buttons = {
                {binding.b1x1, Constants.AspectRatio.AspectRatio1x1},
                {binding.Screen, Constants.AspectRatio.AspectRatioScreen},
                {binding.FBCover, Constants.AspectRatio.AspectRatioFBCover},
                {binding.b2x1, Constants.AspectRatio.AspectRatio2x1},
                {binding.b1x2, Constants.AspectRatio.AspectRatio1x2},
                {binding.b4x3, Constants.AspectRatio.AspectRatio4x3},
                {binding.b3x4, Constants.AspectRatio.AspectRatio3x4},
                {binding.b6x4, Constants.AspectRatio.AspectRatio6x4},
                {binding.b4x6, Constants.AspectRatio.AspectRatio4x6},
                {binding.b7x5, Constants.AspectRatio.AspectRatio7x5},
                {binding.b5x7, Constants.AspectRatio.AspectRatio5x7},
                {binding.b10x8, Constants.AspectRatio.AspectRatio10x8},
                {binding.b8x10, Constants.AspectRatio.AspectRatio8x10},
                {binding.b16x9, Constants.AspectRatio.AspectRatio16x9},
                {binding.b9x16, Constants.AspectRatio.AspectRatio9x16},
        };
        for (Object[] entry : buttons) {
            CheckedTextView button = (CheckedTextView) entry[0];
            // The tag carries the ratio that onClick reads back, so each button needs its pair
            // here.
            button.setTag(entry[1]);
            // Enum constants are unique, so == is the right test.
            button.setChecked(entry[1] == aspectRatio);
            button.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Stored before the listener runs, so getAspectRatio already returns the new value inside
        // onAspectChanged.
        aspectRatio = (Constants.AspectRatio) v.getTag();
        for (int i = 0; i < binding.buttonHolderLayout.getChildCount(); i++) {
            // Every child of buttonHolderLayout is cast, so that layout must hold only
            // CheckedTextViews.
            CheckedTextView button = (CheckedTextView) binding.buttonHolderLayout.getChildAt(i);
            button.setChecked(button == v);
        }
        if (listener != null) {
            listener.onAspectChanged(aspectRatio);
        }
    }
}
