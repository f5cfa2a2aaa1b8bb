/*
 * Binds the banner_ad_view layout, whose root is itself an AdBannerContainerView. inflate builds
 * the tree, and bind casts that root and stores the same object as both rootView and bannerAdView,
 * with no child lookups.
 */
package com.dordaren.picstitch.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.dordaren.picstitch.R;
import com.dordaren.picstitch.ads.AdBannerContainerView;

public final class BannerAdViewBinding implements ViewBinding {
  @NonNull
  private final AdBannerContainerView rootView;

  @NonNull
  public final AdBannerContainerView bannerAdView;

  private BannerAdViewBinding(@NonNull AdBannerContainerView rootView,
      @NonNull AdBannerContainerView bannerAdView) {
    this.rootView = rootView;
    this.bannerAdView = bannerAdView;
  }

  @Override
  @NonNull
  public AdBannerContainerView getRoot() {
    return rootView;
  }

  @NonNull
  public static BannerAdViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BannerAdViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.banner_ad_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BannerAdViewBinding bind(@NonNull View rootView) {
    // Without ID lookups nothing else would dereference rootView, and casting null succeeds, so
    // this check is what stops a null argument from producing a binding with null fields.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    AdBannerContainerView bannerAdView = (AdBannerContainerView) rootView;

    return new BannerAdViewBinding((AdBannerContainerView) rootView, bannerAdView);
  }
}
