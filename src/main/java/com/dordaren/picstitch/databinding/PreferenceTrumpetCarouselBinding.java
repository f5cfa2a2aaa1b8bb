/*
 * Wraps the preference_trumpet_carousel resource, a FrameLayout root holding a
 * TrumpetCarouselView, so the carousel can be reached as a typed field. The inflate overloads
 * build the tree and defer to bind. bind throws a NullPointerException naming
 * trumpet_carousel_view if the carousel is absent.
 */
package com.dordaren.picstitch.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dordaren.picstitch.R;
import com.torverel.trumpet.ui.carousel.TrumpetCarouselView;

public final class PreferenceTrumpetCarouselBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TrumpetCarouselView trumpetCarouselView;

  private PreferenceTrumpetCarouselBinding(@NonNull FrameLayout rootView,
      @NonNull TrumpetCarouselView trumpetCarouselView) {
    this.rootView = rootView;
    this.trumpetCarouselView = trumpetCarouselView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PreferenceTrumpetCarouselBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PreferenceTrumpetCarouselBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root gets the parent's layout parameters but is attached only when attachToParent is
    // true, and then parent must not be null.
    View root = inflater.inflate(R.layout.preference_trumpet_carousel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PreferenceTrumpetCarouselBinding bind(@NonNull View rootView) {
    // A missing child view breaks out so its resource name can be reported.
    int id;
    missingId: {
      id = R.id.trumpet_carousel_view;
      // findChildViewById is generic, so the assignment sets the result's type. A view with this
      // ID but a different class fails here with ClassCastException, not with the missing-view
      // error.
      TrumpetCarouselView trumpetCarouselView = ViewBindings.findChildViewById(rootView, id);
      if (trumpetCarouselView == null) {
        break missingId;
      }

      // The FrameLayout cast must match the layout's root type.
      return new PreferenceTrumpetCarouselBinding((FrameLayout) rootView, trumpetCarouselView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
