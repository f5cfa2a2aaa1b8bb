/*
 * Binds the icon view's image and notification dot inside a parent that the layout is inflated
 * straight into. inflate attaches the layout's views to parent and then binds parent, so the
 * returned root is that parent. bind can also be called on any view that already contains both
 * ids.
 */
package com.torverel.mm_trumpet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torverel.mm_trumpet.R;

public final class TrumpetIconViewBinding implements ViewBinding {
  @NonNull
  public final View rootView;

  @NonNull
  public final ImageView imageIcon;

  @NonNull
  public final View notificationDot;

  public TrumpetIconViewBinding(@NonNull View rootView, @NonNull ImageView imageIcon,
      @NonNull View notificationDot) {
    this.rootView = rootView;
    this.imageIcon = imageIcon;
    this.notificationDot = notificationDot;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static TrumpetIconViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Attaches immediately, so calling inflate twice on the same parent adds a second set of
    // views, and bind then returns the first match its search reaches.
    inflater.inflate(R.layout.trumpet_icon_view, parent);
    return bind(parent);
  }

  @NonNull
  public static TrumpetIconViewBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    missingId: {
      id = R.id.imageIcon;
      ImageView imageIcon = ViewBindings.findChildViewById(rootView, id);
      if (imageIcon == null) {
        break missingId;
      }

      id = R.id.notificationDot;
      View notificationDot = ViewBindings.findChildViewById(rootView, id);
      if (notificationDot == null) {
        break missingId;
      }

      // rootView is stored without a cast, so any View type works as the root here.
      return new TrumpetIconViewBinding(rootView, imageIcon, notificationDot);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
