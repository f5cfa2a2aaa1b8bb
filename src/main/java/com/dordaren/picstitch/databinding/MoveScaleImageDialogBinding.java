/*
 * Binds move_scale_image_dialog, whose root is a LinearLayout with no children looked up. bind
 * checks for null and casts the root. moveScaleLayout and getRoot therefore refer to the same
 * LinearLayout.
 */
package com.dordaren.picstitch.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.dordaren.picstitch.R;

public final class MoveScaleImageDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same LinearLayout as rootView, exposed as a field; adding views through it adds them to the
   * root.
   */
  @NonNull
  public final LinearLayout moveScaleLayout;

  private MoveScaleImageDialogBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout moveScaleLayout) {
    this.rootView = rootView;
    this.moveScaleLayout = moveScaleLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MoveScaleImageDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root is inflated detached and with no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MoveScaleImageDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent shapes only the root's layout params; attachment is left to the addView below,
    // which needs a non-null parent.
    View root = inflater.inflate(R.layout.move_scale_image_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MoveScaleImageDialogBinding bind(@NonNull View rootView) {
    // Casting null would succeed, so this check keeps a null root out of both @NonNull fields.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a LinearLayout fails this cast with ClassCastException.
    LinearLayout moveScaleLayout = (LinearLayout) rootView;

    return new MoveScaleImageDialogBinding((LinearLayout) rootView, moveScaleLayout);
  }
}
