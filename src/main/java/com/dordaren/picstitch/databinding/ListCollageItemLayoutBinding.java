/*
 * Binds list_collage_item_layout, whose root is a FrameLayout containing one Button. bind searches
 * only for the button. The container field is the root itself, so getRoot and picFormerContainer
 * return the same object.
 */
package com.dordaren.picstitch.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dordaren.picstitch.R;

public final class ListCollageItemLayoutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button picFormerButton;

  /**
   * Same FrameLayout as rootView, not a separate child, so changes made through this field change
   * the root.
   */
  @NonNull
  public final FrameLayout picFormerContainer;

  private ListCollageItemLayoutBinding(@NonNull FrameLayout rootView,
      @NonNull Button picFormerButton, @NonNull FrameLayout picFormerContainer) {
    this.rootView = rootView;
    this.picFormerButton = picFormerButton;
    this.picFormerContainer = picFormerContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListCollageItemLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root is inflated with no container layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListCollageItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never passed to inflate; the manual addView below is the only way the root
    // gets attached.
    View root = inflater.inflate(R.layout.list_collage_item_layout, parent, false);
    // Requires a non-null parent whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListCollageItemLayoutBinding bind(@NonNull View rootView) {
    // A missing required child is reported by its resource name.
    int id;
    // Only picFormerButton is searched for, so any failure here names R.id.picFormerButton.
    missingId: {
      id = R.id.picFormerButton;
      Button picFormerButton = ViewBindings.findChildViewById(rootView, id);
      if (picFormerButton == null) {
        break missingId;
      }

      // The container is the layout's root, so it is cast rather than searched for. A root that is
      // not a FrameLayout throws ClassCastException here.
      FrameLayout picFormerContainer = (FrameLayout) rootView;

      return new ListCollageItemLayoutBinding((FrameLayout) rootView, picFormerButton,
          picFormerContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
