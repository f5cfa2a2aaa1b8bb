/*
 * Wraps the fragment_upgrade layout as a ViewBinding whose root is a ScrollView. It exposes nine
 * children: a close button, a feature list container, a header image, two text links, a
 * SubscriptionTrayView, a feature title, a ViewPager and a DotsIndicatorView. Callers get an
 * instance either through inflate, which inflates the layout and then binds it, or by calling bind
 * directly on a tree they already hold. bind searches the nine IDs in a fixed order and throws on
 * the first one it cannot find, so a returned instance never has a null field.
 */
package com.dordaren.picstitch.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.dordaren.picstitch.R;
import com.dordaren.picstitch.ui.DotsIndicatorView;
import com.torverel.billing.view.SubscriptionTrayView;

public final class FragmentUpgradeBinding implements ViewBinding {
  /**
   * A ScrollView rather than a ConstraintLayout, so getRoot returns that narrower type and bind
   * casts to it.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ImageButton buttonClose;

  @NonNull
  public final LinearLayout featuresList2;

  @NonNull
  public final ImageView headerBackground;

  @NonNull
  public final TextView privacyPolicy;

  /**
   * Typed as SubscriptionTrayView, so the view under this ID must be that class or a subclass; a
   * different widget fails with ClassCastException when bind assigns it.
   */
  @NonNull
  public final SubscriptionTrayView subscriptionTrayView;

  @NonNull
  public final TextView termsOfService;

  @NonNull
  public final TextView textFeatureTitle2;

  @NonNull
  public final ViewPager viewPager;

  /**
   * Same rule as subscriptionTrayView: the lookup result is cast to DotsIndicatorView, so the
   * layout must hold that type under this ID.
   */
  @NonNull
  public final DotsIndicatorView viewPagerDotsIndicator;

  private FragmentUpgradeBinding(@NonNull ScrollView rootView, @NonNull ImageButton buttonClose,
      @NonNull LinearLayout featuresList2, @NonNull ImageView headerBackground,
      @NonNull TextView privacyPolicy, @NonNull SubscriptionTrayView subscriptionTrayView,
      @NonNull TextView termsOfService, @NonNull TextView textFeatureTitle2,
      @NonNull ViewPager viewPager, @NonNull DotsIndicatorView viewPagerDotsIndicator) {
    this.rootView = rootView;
    this.buttonClose = buttonClose;
    this.featuresList2 = featuresList2;
    this.headerBackground = headerBackground;
    this.privacyPolicy = privacyPolicy;
    this.subscriptionTrayView = subscriptionTrayView;
    this.termsOfService = termsOfService;
    this.textFeatureTitle2 = textFeatureTitle2;
    this.viewPager = viewPager;
    this.viewPagerDotsIndicator = viewPagerDotsIndicator;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUpgradeBinding inflate(@NonNull LayoutInflater inflater) {
    // Binds without a parent, which leaves the root's layout params to be supplied by whatever
    // container it is later added to.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUpgradeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while keeping attachment off lets the inflater size params against parent yet
    // still return the inflated root itself. addView below does the attaching and throws if parent
    // is null.
    View root = inflater.inflate(R.layout.fragment_upgrade, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUpgradeBinding bind(@NonNull View rootView) {
    int id;
    // The nine lookups run top to bottom inside this labeled block; the first null exits it early
    // and the last value written to id names the culprit.
    missingId: {
      id = R.id.buttonClose;
      ImageButton buttonClose = ViewBindings.findChildViewById(rootView, id);
      if (buttonClose == null) {
        break missingId;
      }

      id = R.id.featuresList2;
      LinearLayout featuresList2 = ViewBindings.findChildViewById(rootView, id);
      if (featuresList2 == null) {
        break missingId;
      }

      id = R.id.headerBackground;
      ImageView headerBackground = ViewBindings.findChildViewById(rootView, id);
      if (headerBackground == null) {
        break missingId;
      }

      id = R.id.privacyPolicy;
      TextView privacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (privacyPolicy == null) {
        break missingId;
      }

      id = R.id.subscriptionTrayView;
      // Custom widget types go through the same generic lookup as platform ones, so a missing
      // SubscriptionTrayView is reported exactly like a missing TextView.
      SubscriptionTrayView subscriptionTrayView = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionTrayView == null) {
        break missingId;
      }

      id = R.id.termsOfService;
      TextView termsOfService = ViewBindings.findChildViewById(rootView, id);
      if (termsOfService == null) {
        break missingId;
      }

      id = R.id.textFeatureTitle2;
      TextView textFeatureTitle2 = ViewBindings.findChildViewById(rootView, id);
      if (textFeatureTitle2 == null) {
        break missingId;
      }

      id = R.id.viewPager;
      // The androidx ViewPager class is the required type here; a different pager widget under
      // this ID would fail the implicit cast.
      ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      id = R.id.viewPagerDotsIndicator;
      DotsIndicatorView viewPagerDotsIndicator = ViewBindings.findChildViewById(rootView, id);
      if (viewPagerDotsIndicator == null) {
        break missingId;
      }

      // Only this return leaves the block normally; it needs all nine lookups non-null and a root
      // that really is a ScrollView.
      return new FragmentUpgradeBinding((ScrollView) rootView, buttonClose, featuresList2,
          headerBackground, privacyPolicy, subscriptionTrayView, termsOfService,
          textFeatureTitle2, viewPager, viewPagerDotsIndicator);
    }
    // For example, if the dots indicator is the only view absent, all eight earlier lookups pass
    // and this resolves the viewPagerDotsIndicator ID to its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
