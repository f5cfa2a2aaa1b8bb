/*
 * Binds the aspect_dialog_layout layout. inflate builds the tree, and bind collects fifteen
 * CheckedTextView children plus the buttonHolderLayout LinearLayout, all looked up by ID below the
 * root. It then uses the root LinearLayout itself as mainAspectLayout. The lookups run in a fixed
 * order, and the first that returns null raises a NullPointerException naming that ID; only when
 * all sixteen succeed is the private constructor called.
 */
package com.dordaren.picstitch.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dordaren.picstitch.R;

public final class AspectDialogLayoutBinding implements ViewBinding {
  /**
   * Top view of the tree; the same object is also stored in mainAspectLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Fields FBCover through b9x16 are the fifteen CheckedTextViews found under their identically
   * named IDs; each is non-null in any constructed binding.
   */
  @NonNull
  public final CheckedTextView FBCover;

  @NonNull
  public final CheckedTextView Screen;

  @NonNull
  public final CheckedTextView b10x8;

  @NonNull
  public final CheckedTextView b16x9;

  @NonNull
  public final CheckedTextView b1x1;

  @NonNull
  public final CheckedTextView b1x2;

  @NonNull
  public final CheckedTextView b2x1;

  @NonNull
  public final CheckedTextView b3x4;

  @NonNull
  public final CheckedTextView b4x3;

  @NonNull
  public final CheckedTextView b4x6;

  @NonNull
  public final CheckedTextView b5x7;

  @NonNull
  public final CheckedTextView b6x4;

  @NonNull
  public final CheckedTextView b7x5;

  @NonNull
  public final CheckedTextView b8x10;

  @NonNull
  public final CheckedTextView b9x16;

  /**
   * Nested LinearLayout found under R.id.buttonHolderLayout, separate from the root.
   */
  @NonNull
  public final LinearLayout buttonHolderLayout;

  /**
   * Not looked up: bind assigns the root itself here, so this field and getRoot() refer to the
   * same view in every binding.
   */
  @NonNull
  public final LinearLayout mainAspectLayout;

  /**
   * Argument order must match the call in bind: the fifteen CheckedTextView parameters share one
   * type, so a swap would still compile but attach views to the wrong fields.
   */
  private AspectDialogLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull CheckedTextView FBCover, @NonNull CheckedTextView Screen,
      @NonNull CheckedTextView b10x8, @NonNull CheckedTextView b16x9,
      @NonNull CheckedTextView b1x1, @NonNull CheckedTextView b1x2, @NonNull CheckedTextView b2x1,
      @NonNull CheckedTextView b3x4, @NonNull CheckedTextView b4x3, @NonNull CheckedTextView b4x6,
      @NonNull CheckedTextView b5x7, @NonNull CheckedTextView b6x4, @NonNull CheckedTextView b7x5,
      @NonNull CheckedTextView b8x10, @NonNull CheckedTextView b9x16,
      @NonNull LinearLayout buttonHolderLayout, @NonNull LinearLayout mainAspectLayout) {
    this.rootView = rootView;
    this.FBCover = FBCover;
    this.Screen = Screen;
    this.b10x8 = b10x8;
    this.b16x9 = b16x9;
    this.b1x1 = b1x1;
    this.b1x2 = b1x2;
    this.b2x1 = b2x1;
    this.b3x4 = b3x4;
    this.b4x3 = b4x3;
    this.b4x6 = b4x6;
    this.b5x7 = b5x7;
    this.b6x4 = b6x4;
    this.b7x5 = b7x5;
    this.b8x10 = b8x10;
    this.b9x16 = b9x16;
    this.buttonHolderLayout = buttonHolderLayout;
    this.mainAspectLayout = mainAspectLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AspectDialogLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AspectDialogLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so the parent only supplies layout params; the root is
    // added below when attachToParent is true, which requires a non-null parent.
    View root = inflater.inflate(R.layout.aspect_dialog_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AspectDialogLayoutBinding bind(@NonNull View rootView) {
    int id;
    // A break jumps past the return to the error path, with id still holding the failed ID.
    // Example: if b1x1 is missing, FBCover, Screen, b10x8 and b16x9 are found, id stays R.id.b1x1,
    // and the eleven later lookups never run.
    missingId: {
      id = R.id.FBCover;
      CheckedTextView FBCover = ViewBindings.findChildViewById(rootView, id);
      if (FBCover == null) {
        break missingId;
      }

      id = R.id.Screen;
      CheckedTextView Screen = ViewBindings.findChildViewById(rootView, id);
      if (Screen == null) {
        break missingId;
      }

      id = R.id.b10x8;
      CheckedTextView b10x8 = ViewBindings.findChildViewById(rootView, id);
      if (b10x8 == null) {
        break missingId;
      }

      id = R.id.b16x9;
      CheckedTextView b16x9 = ViewBindings.findChildViewById(rootView, id);
      if (b16x9 == null) {
        break missingId;
      }

      id = R.id.b1x1;
      CheckedTextView b1x1 = ViewBindings.findChildViewById(rootView, id);
      if (b1x1 == null) {
        break missingId;
      }

      id = R.id.b1x2;
      CheckedTextView b1x2 = ViewBindings.findChildViewById(rootView, id);
      if (b1x2 == null) {
        break missingId;
      }

      id = R.id.b2x1;
      CheckedTextView b2x1 = ViewBindings.findChildViewById(rootView, id);
      if (b2x1 == null) {
        break missingId;
      }

      id = R.id.b3x4;
      CheckedTextView b3x4 = ViewBindings.findChildViewById(rootView, id);
      if (b3x4 == null) {
        break missingId;
      }

      id = R.id.b4x3;
      CheckedTextView b4x3 = ViewBindings.findChildViewById(rootView, id);
      if (b4x3 == null) {
        break missingId;
      }

      id = R.id.b4x6;
      CheckedTextView b4x6 = ViewBindings.findChildViewById(rootView, id);
      if (b4x6 == null) {
        break missingId;
      }

      id = R.id.b5x7;
      CheckedTextView b5x7 = ViewBindings.findChildViewById(rootView, id);
      if (b5x7 == null) {
        break missingId;
      }

      id = R.id.b6x4;
      CheckedTextView b6x4 = ViewBindings.findChildViewById(rootView, id);
      if (b6x4 == null) {
        break missingId;
      }

      id = R.id.b7x5;
      CheckedTextView b7x5 = ViewBindings.findChildViewById(rootView, id);
      if (b7x5 == null) {
        break missingId;
      }

      id = R.id.b8x10;
      CheckedTextView b8x10 = ViewBindings.findChildViewById(rootView, id);
      if (b8x10 == null) {
        break missingId;
      }

      id = R.id.b9x16;
      CheckedTextView b9x16 = ViewBindings.findChildViewById(rootView, id);
      if (b9x16 == null) {
        break missingId;
      }

      id = R.id.buttonHolderLayout;
      LinearLayout buttonHolderLayout = ViewBindings.findChildViewById(rootView, id);
      if (buttonHolderLayout == null) {
        break missingId;
      }

      // The root fills this role itself, so it is cast rather than searched for; a root that is
      // not a LinearLayout throws ClassCastException here.
      LinearLayout mainAspectLayout = (LinearLayout) rootView;

      return new AspectDialogLayoutBinding((LinearLayout) rootView, FBCover, Screen, b10x8, b16x9,
          b1x1, b1x2, b2x1, b3x4, b4x3, b4x6, b5x7, b6x4, b7x5, b8x10, b9x16, buttonHolderLayout,
          mainAspectLayout);
    }
    // Converts the failing numeric ID to its resource name so the exception message identifies the
    // absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
