/*
 * Exposes the single delete Button of the popup_grid_layout resource through a holder whose root
 * is a LinearLayout. Inflation goes through bind, which throws a NullPointerException naming
 * delete_customlayout when that button is absent from the tree.
 */
package com.dordaren.picstitch.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dordaren.picstitch.R;

public final class PopupGridLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button deleteCustomlayout;

  private PopupGridLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull Button deleteCustomlayout) {
    this.rootView = rootView;
    this.deleteCustomlayout = deleteCustomlayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupGridLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as passing a null parent with attachToParent false; the root is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupGridLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout parameters here. Attaching happens in the next step, which needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.popup_grid_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupGridLayoutBinding bind(@NonNull View rootView) {
    // A missing child view breaks out so its resource name can be reported.
    int id;
    missingId: {
      id = R.id.delete_customlayout;
      Button deleteCustomlayout = ViewBindings.findChildViewById(rootView, id);
      if (deleteCustomlayout == null) {
        break missingId;
      }

      // The cast requires the popup's root to be a LinearLayout.
      return new PopupGridLayoutBinding((LinearLayout) rootView, deleteCustomlayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
