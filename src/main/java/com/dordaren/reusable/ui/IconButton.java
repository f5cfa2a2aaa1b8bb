package com.dordaren.reusable.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * A tool button of the editor hub. A highlighted button shows the selected state of its
 * background while its tool is open.
 */
public class IconButton extends AppCompatButton {

    public IconButton(Context context) {
        super(context);
    }

    public IconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void highlight(boolean highlighted) {
        setSelected(highlighted);
    }
}
