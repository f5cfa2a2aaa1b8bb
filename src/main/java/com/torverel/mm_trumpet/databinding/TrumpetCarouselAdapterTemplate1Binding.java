/*
 * Wraps a one-view layout whose root is itself the message cell, giving typed access to it.
 * inflate creates the view and bind casts it, so the rootView and cell fields both point at the
 * same object.
 */
package com.torverel.mm_trumpet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.torverel.mm_trumpet.R;
import com.torverel.trumpet.ui.cell.MessageSmallCellView;

public final class TrumpetCarouselAdapterTemplate1Binding implements ViewBinding {
  @NonNull
  public final MessageSmallCellView rootView;

  @NonNull
  public final MessageSmallCellView cell;

  public TrumpetCarouselAdapterTemplate1Binding(@NonNull MessageSmallCellView rootView,
      @NonNull MessageSmallCellView cell) {
    this.rootView = rootView;
    this.cell = cell;
  }

  @Override
  @NonNull
  public MessageSmallCellView getRoot() {
    return rootView;
  }

  @NonNull
  public static TrumpetCarouselAdapterTemplate1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that bind sees the layout's own root rather than parent; when
    // attachToParent is true, parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.trumpet_carousel_adapter_template_1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TrumpetCarouselAdapterTemplate1Binding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No child lookup is needed because the root is the cell, so a root of any other type fails
    // here with ClassCastException.
    MessageSmallCellView cell = (MessageSmallCellView) rootView;

    return new TrumpetCarouselAdapterTemplate1Binding((MessageSmallCellView) rootView, cell);
  }
}
