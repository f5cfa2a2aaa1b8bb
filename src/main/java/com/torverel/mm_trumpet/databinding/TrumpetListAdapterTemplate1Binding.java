/*
 * Binds a row layout whose FrameLayout root contains a single message cell view. inflate creates
 * the row detached and optionally attaches it, then bind finds the cell by id and casts the root.
 */
package com.torverel.mm_trumpet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torverel.mm_trumpet.R;
import com.torverel.trumpet.ui.cell.MessageSmallCellView;

public final class TrumpetListAdapterTemplate1Binding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final MessageSmallCellView cell;

  public TrumpetListAdapterTemplate1Binding(@NonNull FrameLayout rootView,
      @NonNull MessageSmallCellView cell) {
    this.rootView = rootView;
    this.cell = cell;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TrumpetListAdapterTemplate1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps root as this row's FrameLayout for the cast in bind; when attachToParent
    // is true, parent must be non-null.
    View root = inflater.inflate(R.layout.trumpet_list_adapter_template_1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TrumpetListAdapterTemplate1Binding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    // Unlike the carousel cell binding, the cell here is a child, so it is looked up by id and a
    // missing cell ends in the exception below.
    missingId: {
      id = R.id.cell;
      MessageSmallCellView cell = ViewBindings.findChildViewById(rootView, id);
      if (cell == null) {
        break missingId;
      }

      return new TrumpetListAdapterTemplate1Binding((FrameLayout) rootView, cell);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
