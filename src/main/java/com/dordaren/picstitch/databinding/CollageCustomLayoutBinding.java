/*
 * Binds the collage_custom_layout layout, a RelativeLayout root containing a layout area, two
 * further RelativeLayouts and eight CheckBox controls for dismiss, reset, save, undo and four
 * split actions. The two inflate overloads inflate the layout, attach it by hand when asked, and
 * pass the root to bind. bind performs eleven ID lookups in a fixed order and constructs the
 * binding only if all of them succeed, so each public field is non-null on a returned instance.
 * The first failed lookup stops binding and raises a NullPointerException that carries the
 * resource name of the missing ID.
 */
package com.dordaren.picstitch.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dordaren.picstitch.R;

public final class CollageCustomLayoutBinding implements ViewBinding {
  /**
   * Returned by getRoot, and typed RelativeLayout to match the cast in bind.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Looked up first, so a layout lacking it fails on this ID before any of the controls are
   * checked.
   */
  @NonNull
  public final RelativeLayout customLayoutArea;

  @NonNull
  public final CheckBox dismissButton;

  /**
   * Despite its name, this field holds a RelativeLayout, and bind fails if the view with this ID
   * is of another class.
   */
  @NonNull
  public final RelativeLayout linearLayout;

  @NonNull
  public final RelativeLayout linearLayout2;

  @NonNull
  public final CheckBox resetButton;

  @NonNull
  public final CheckBox saveButton;

  /**
   * The four split controls are CheckBoxes, so each one also carries a checked state in addition
   * to receiving clicks.
   */
  @NonNull
  public final CheckBox split2hButton;

  @NonNull
  public final CheckBox split2vButton;

  @NonNull
  public final CheckBox split3hButton;

  @NonNull
  public final CheckBox split3vButton;

  @NonNull
  public final CheckBox undoButton;

  private CollageCustomLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout customLayoutArea, @NonNull CheckBox dismissButton,
      @NonNull RelativeLayout linearLayout, @NonNull RelativeLayout linearLayout2,
      @NonNull CheckBox resetButton, @NonNull CheckBox saveButton, @NonNull CheckBox split2hButton,
      @NonNull CheckBox split2vButton, @NonNull CheckBox split3hButton,
      @NonNull CheckBox split3vButton, @NonNull CheckBox undoButton) {
    this.rootView = rootView;
    this.customLayoutArea = customLayoutArea;
    this.dismissButton = dismissButton;
    this.linearLayout = linearLayout;
    this.linearLayout2 = linearLayout2;
    this.resetButton = resetButton;
    this.saveButton = saveButton;
    this.split2hButton = split2hButton;
    this.split2vButton = split2vButton;
    this.split3hButton = split3hButton;
    this.split3vButton = split3vButton;
    this.undoButton = undoButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CollageCustomLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, leaving the caller to place the returned root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CollageCustomLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent argument only lets the inflater build fitting layout parameters, since attaching
    // is deferred to addView.
    View root = inflater.inflate(R.layout.collage_custom_layout, parent, false);
    if (attachToParent) {
      // Runs only when attachToParent is true, which needs a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CollageCustomLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup below breaks out of this block on null, so the constructor call is reached only
    // when every required view exists.
    missingId: {
      id = R.id.customLayoutArea;
      // The generic result is cast to the variable's type, so a view with this ID but of another
      // class throws a ClassCastException instead of being bound.
      RelativeLayout customLayoutArea = ViewBindings.findChildViewById(rootView, id);
      if (customLayoutArea == null) {
        break missingId;
      }

      id = R.id.dismissButton;
      CheckBox dismissButton = ViewBindings.findChildViewById(rootView, id);
      if (dismissButton == null) {
        break missingId;
      }

      id = R.id.linearLayout;
      RelativeLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.linearLayout2;
      RelativeLayout linearLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout2 == null) {
        break missingId;
      }

      id = R.id.resetButton;
      CheckBox resetButton = ViewBindings.findChildViewById(rootView, id);
      if (resetButton == null) {
        break missingId;
      }

      id = R.id.saveButton;
      CheckBox saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      // The split lookups run in the order 2h, 2v, 3h, 3v, so if split2vButton and split3hButton
      // are both absent, the error names split2vButton.
      id = R.id.split2hButton;
      CheckBox split2hButton = ViewBindings.findChildViewById(rootView, id);
      if (split2hButton == null) {
        break missingId;
      }

      id = R.id.split2vButton;
      CheckBox split2vButton = ViewBindings.findChildViewById(rootView, id);
      if (split2vButton == null) {
        break missingId;
      }

      id = R.id.split3hButton;
      CheckBox split3hButton = ViewBindings.findChildViewById(rootView, id);
      if (split3hButton == null) {
        break missingId;
      }

      id = R.id.split3vButton;
      CheckBox split3vButton = ViewBindings.findChildViewById(rootView, id);
      if (split3vButton == null) {
        break missingId;
      }

      // The undo control is the last lookup, so reaching its null check means the ten lookups
      // before it have succeeded.
      id = R.id.undoButton;
      CheckBox undoButton = ViewBindings.findChildViewById(rootView, id);
      if (undoButton == null) {
        break missingId;
      }

      // The root must itself be a RelativeLayout; it is taken as-is rather than found by ID.
      return new CollageCustomLayoutBinding((RelativeLayout) rootView, customLayoutArea,
          dismissButton, linearLayout, linearLayout2, resetButton, saveButton, split2hButton,
          split2vButton, split3hButton, split3vButton, undoButton);
    }
    // If customLayoutArea is missing, id is still R.id.customLayoutArea, and that name is appended
    // to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
