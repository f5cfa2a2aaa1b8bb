/*
 * Binds the item_fb_grid_view layout, a LinearLayout root holding a single ImageView. inflate
 * hands the new root to bind, which finds that image by id and throws, naming the id, if it is
 * missing.
 */
package com.dordaren.picstitch.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dordaren.picstitch.R;

public final class ItemFbGridViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The only child this binding exposes, looked up through R.id.item_fb_gred_view_image_view.
   */
  @NonNull
  public final ImageView itemFbGredViewImageView;

  private ItemFbGridViewBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView itemFbGredViewImageView) {
    this.rootView = rootView;
    this.itemFbGredViewImageView = itemFbGredViewImageView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFbGridViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFbGridViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent affects only the layout params of the root. Attachment happens in the
    // next step, and only when asked for.
    View root = inflater.inflate(R.layout.item_fb_grid_view, parent, false);
    // With a null parent, this branch throws NullPointerException, so attachToParent true requires
    // a real container.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFbGridViewBinding bind(@NonNull View rootView) {
    // A missing required child is reported by its resource name.
    int id;
    // Only one lookup is made, so a failure always reports R.id.item_fb_gred_view_image_view.
    missingId: {
      id = R.id.item_fb_gred_view_image_view;
      ImageView itemFbGredViewImageView = ViewBindings.findChildViewById(rootView, id);
      if (itemFbGredViewImageView == null) {
        break missingId;
      }

      // The root must be a LinearLayout or this cast throws ClassCastException.
      return new ItemFbGridViewBinding((LinearLayout) rootView, itemFbGredViewImageView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
