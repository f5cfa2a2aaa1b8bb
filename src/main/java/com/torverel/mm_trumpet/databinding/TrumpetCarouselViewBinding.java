/*
 * Holds typed references to the carousel's collapse button, icon, title, title container and
 * RecyclerView, all found inside a parent that the layout is inflated into. inflate adds the
 * layout's views directly to parent and then binds parent, so getRoot returns that parent rather
 * than a new view. bind looks up each required child by id in a fixed order and stops at the first
 * one that is absent.
 */
package com.torverel.mm_trumpet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torverel.mm_trumpet.R;
import com.torverel.trumpet.ui.icon.TrumpetIconView;

public final class TrumpetCarouselViewBinding implements ViewBinding {
  @NonNull
  public final View rootView;

  @NonNull
  public final ImageButton buttonCollapseExpand;

  @NonNull
  public final TrumpetIconView icon;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView title;

  @NonNull
  public final LinearLayout titleContainer;

  public TrumpetCarouselViewBinding(@NonNull View rootView,
      @NonNull ImageButton buttonCollapseExpand, @NonNull TrumpetIconView icon,
      @NonNull RecyclerView recyclerView, @NonNull TextView title,
      @NonNull LinearLayout titleContainer) {
    this.rootView = rootView;
    this.buttonCollapseExpand = buttonCollapseExpand;
    this.icon = icon;
    this.recyclerView = recyclerView;
    this.title = title;
    this.titleContainer = titleContainer;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static TrumpetCarouselViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the inflated views to parent, which is why parent must be
    // non-null and is then passed to bind as the root.
    inflater.inflate(R.layout.trumpet_carousel_view, parent);
    return bind(parent);
  }

  @NonNull
  public static TrumpetCarouselViewBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    // Each lookup breaks out of this block on null and skips the rest, and the code after the
    // block is reached only through such a break; for example, if title is missing the exception
    // names title and titleContainer is never searched.
    missingId: {
      id = R.id.buttonCollapseExpand;
      ImageButton buttonCollapseExpand = ViewBindings.findChildViewById(rootView, id);
      if (buttonCollapseExpand == null) {
        break missingId;
      }

      id = R.id.icon;
      TrumpetIconView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.titleContainer;
      LinearLayout titleContainer = ViewBindings.findChildViewById(rootView, id);
      if (titleContainer == null) {
        break missingId;
      }

      return new TrumpetCarouselViewBinding(rootView, buttonCollapseExpand, icon, recyclerView,
          title, titleContainer);
    }
    // getResourceName turns the numeric id back into its resource name for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
