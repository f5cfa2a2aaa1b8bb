/*
 * Binds list_fragment, a RelativeLayout root holding a TableLayout. inflate hands the new root to
 * bind, which must find the table by id or throw, naming it.
 */
package com.dordaren.picstitch.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TableLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dordaren.picstitch.R;

public final class ListFragmentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The table child, found through R.id.gridTable; it stays a distinct view from the root.
   */
  @NonNull
  public final TableLayout gridTable;

  private ListFragmentBinding(@NonNull RelativeLayout rootView, @NonNull TableLayout gridTable) {
    this.rootView = rootView;
    this.gridTable = gridTable;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent to supply layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the root's layout params; attaching is left to the optional addView
    // below.
    View root = inflater.inflate(R.layout.list_fragment, parent, false);
    // A true attachToParent with a null parent makes addView throw NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListFragmentBinding bind(@NonNull View rootView) {
    // A missing required child is reported by its resource name.
    int id;
    // With a single lookup, a missing child always produces a message naming R.id.gridTable.
    missingId: {
      id = R.id.gridTable;
      TableLayout gridTable = ViewBindings.findChildViewById(rootView, id);
      if (gridTable == null) {
        break missingId;
      }

      // The root must be a RelativeLayout, or this cast throws ClassCastException.
      return new ListFragmentBinding((RelativeLayout) rootView, gridTable);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
