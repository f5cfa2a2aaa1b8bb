/*
 * Inflates the ad_banner_container layout's views straight into a caller's ViewGroup and binds two
 * of them, ad_banner_box and remove_ads_button, by searching that parent.
 */
package com.dordaren.picstitch.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dordaren.picstitch.R;

/**
 * Binding for a layout that is inflated directly into the given parent, which then serves as
 * the root view.
 */
public final class AdBannerContainerBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final FrameLayout adBannerBox;

  @NonNull
  public final ImageView removeAdsButton;

  private AdBannerContainerBinding(@NonNull View rootView, @NonNull FrameLayout adBannerBox,
      @NonNull ImageView removeAdsButton) {
    this.rootView = rootView;
    this.adBannerBox = adBannerBox;
    this.removeAdsButton = removeAdsButton;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static AdBannerContainerBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The parent is both the place the layout goes and the root handed to bind, so a null one is
    // rejected before anything is inflated.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the new content to parent, so there is no attachToParent
    // flag and no separate addView here.
    inflater.inflate(R.layout.ad_banner_container, parent);
    return bind(parent);
  }

  @NonNull
  public static AdBannerContainerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.ad_banner_box;
      FrameLayout adBannerBox = ViewBindings.findChildViewById(rootView, id);
      if (adBannerBox == null) {
        break missingId;
      }

      id = R.id.remove_ads_button;
      ImageView removeAdsButton = ViewBindings.findChildViewById(rootView, id);
      if (removeAdsButton == null) {
        break missingId;
      }

      // rootView stays a plain View because the root is whatever parent the caller supplied, not a
      // type fixed by the layout.
      return new AdBannerContainerBinding(rootView, adBannerBox, removeAdsButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
