/*
 * Binds the collage_color layout, whose LinearLayout root holds a ColorPicker and an SVBar from
 * the holocolorpicker library. Inflation goes through either inflate overload into bind, which
 * finds the picker and the bar by ID. The root view is exposed twice, through getRoot and as
 * colorPicker, so both refer to one object. If either child is missing, bind throws, naming the
 * missing ID.
 */
package com.dordaren.picstitch.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dordaren.picstitch.R;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.SVBar;

public final class CollageColorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * This is the same object as rootView, because bind assigns the root to both fields.
   */
  @NonNull
  public final LinearLayout colorPicker;

  @NonNull
  public final ColorPicker picker;

  @NonNull
  public final SVBar svbar;

  private CollageColorBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout colorPicker,
      @NonNull ColorPicker picker, @NonNull SVBar svbar) {
    this.rootView = rootView;
    this.colorPicker = colorPicker;
    this.picker = picker;
    this.svbar = svbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CollageColorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CollageColorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the layout parameters, and attaching happens through addView below
    // when requested.
    View root = inflater.inflate(R.layout.collage_color, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CollageColorBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root layout itself is the color picker container.
      LinearLayout colorPicker = (LinearLayout) rootView;

      id = R.id.picker;
      // The picker is checked before the bar, so if both are absent the error names R.id.picker.
      ColorPicker picker = ViewBindings.findChildViewById(rootView, id);
      if (picker == null) {
        break missingId;
      }

      id = R.id.svbar;
      SVBar svbar = ViewBindings.findChildViewById(rootView, id);
      if (svbar == null) {
        break missingId;
      }

      // The root is passed twice on purpose, once as rootView and once as colorPicker.
      return new CollageColorBinding((LinearLayout) rootView, colorPicker, picker, svbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
