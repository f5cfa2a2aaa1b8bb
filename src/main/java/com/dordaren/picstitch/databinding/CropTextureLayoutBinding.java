/*
 * Binds the views of crop_texture_layout: bind looks up cancelButton, doneButton and textView, in
 * that order, under a LinearLayout root and stops at the first missing ID with a
 * NullPointerException naming it. The root itself also serves as mainCropLayout, so getRoot and
 * mainCropLayout return the same LinearLayout.
 */
package com.dordaren.picstitch.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dordaren.picstitch.R;

public final class CropTextureLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final Button doneButton;

  @NonNull
  public final LinearLayout mainCropLayout;

  @NonNull
  public final TextView textView;

  private CropTextureLayoutBinding(@NonNull LinearLayout rootView, @NonNull Button cancelButton,
      @NonNull Button doneButton, @NonNull LinearLayout mainCropLayout,
      @NonNull TextView textView) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.doneButton = doneButton;
    this.mainCropLayout = mainCropLayout;
    this.textView = textView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CropTextureLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CropTextureLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for the root's layout parameters; attachment is done by addView below,
    // which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.crop_texture_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CropTextureLayoutBinding bind(@NonNull View rootView) {
    int id;
    // A break jumps past the return to the throw, with id still set to the failed lookup. For
    // example, a missing doneButton leaves id as R.id.doneButton, and textView is never searched.
    missingId: {
      id = R.id.cancelButton;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.doneButton;
      Button doneButton = ViewBindings.findChildViewById(rootView, id);
      if (doneButton == null) {
        break missingId;
      }

      // Cast instead of looked up, so id still holds R.id.doneButton here; a root that is not a
      // LinearLayout throws ClassCastException after both buttons were found.
      LinearLayout mainCropLayout = (LinearLayout) rootView;

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      return new CropTextureLayoutBinding((LinearLayout) rootView, cancelButton, doneButton,
          mainCropLayout, textView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
