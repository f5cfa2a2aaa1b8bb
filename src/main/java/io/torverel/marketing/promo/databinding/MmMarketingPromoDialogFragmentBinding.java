/*
 * Binds the marketing promo dialog layout to typed fields. inflate builds the layout, and bind
 * looks up each of its seventeen child views by id under the root. Lookups run in a fixed order
 * and stop at the first id not found, which raises a NullPointerException naming that id. So a
 * binding either has every view or is not created. The root must be a FrameLayout.
 */
package io.torverel.marketing.promo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import io.torverel.marketing.promo.R;

/**
 * Instances come only from bind, either through inflate or directly, as the constructor is
 * private.
 */
public final class MmMarketingPromoDialogFragmentBinding implements ViewBinding {
  /**
   * The inflated root itself, returned by getRoot; it is not looked up by id.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout bottomContentContainer;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final LinearLayout contentContainer;

  @NonNull
  public final LinearLayout featuresContainer;

  @NonNull
  public final ImageView headerImage;

  @NonNull
  public final TextView legalInfoText;

  @NonNull
  public final TextView privacyPolicyText;

  /**
   * The promo and restore buttons are FrameLayouts; their labels are the separate promoButtonText
   * and restoreButtonText views.
   */
  @NonNull
  public final FrameLayout promoButton;

  @NonNull
  public final TextView promoButtonText;

  @NonNull
  public final TextView promoPriceText;

  @NonNull
  public final TextView promoTitleText;

  @NonNull
  public final FrameLayout restoreButton;

  @NonNull
  public final TextView restoreButtonText;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView termsAndPrivacyDivider;

  @NonNull
  public final TextView termsOfServiceText;

  @NonNull
  public final TextView titleText;

  /**
   * Takes views that bind has already checked for null, so every public field is set.
   */
  private MmMarketingPromoDialogFragmentBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout bottomContentContainer, @NonNull ImageView closeButton, @NonNull LinearLayout contentContainer, @NonNull LinearLayout featuresContainer, @NonNull ImageView headerImage, @NonNull TextView legalInfoText, @NonNull TextView privacyPolicyText, @NonNull FrameLayout promoButton, @NonNull TextView promoButtonText, @NonNull TextView promoPriceText, @NonNull TextView promoTitleText, @NonNull FrameLayout restoreButton, @NonNull TextView restoreButtonText, @NonNull TextView subtitleText, @NonNull TextView termsAndPrivacyDivider, @NonNull TextView termsOfServiceText, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.bottomContentContainer = bottomContentContainer;
    this.closeButton = closeButton;
    this.contentContainer = contentContainer;
    this.featuresContainer = featuresContainer;
    this.headerImage = headerImage;
    this.legalInfoText = legalInfoText;
    this.privacyPolicyText = privacyPolicyText;
    this.promoButton = promoButton;
    this.promoButtonText = promoButtonText;
    this.promoPriceText = promoPriceText;
    this.promoTitleText = promoTitleText;
    this.restoreButton = restoreButton;
    this.restoreButtonText = restoreButtonText;
    this.subtitleText = subtitleText;
    this.termsAndPrivacyDivider = termsAndPrivacyDivider;
    this.termsOfServiceText = termsOfServiceText;
    this.titleText = titleText;
  }

  /**
   * Exposes the root as a FrameLayout, narrowing the View type that ViewBinding declares.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container.
   */
  @NonNull
  public static MmMarketingPromoDialogFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The attach step runs before bind, so a missing view still throws after the root has been added
   * to the parent.
   */
  @NonNull
  public static MmMarketingPromoDialogFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot true would return the parent instead of the new root. So the
    // root is inflated detached, still taking the parent's layout params, and added by hand.
    View root = inflater.inflate(R.layout.mm_marketing_promo_dialog_fragment, parent, false);
    // attachToParent needs a non-null parent; with null it fails at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MmMarketingPromoDialogFragmentBinding bind(@NonNull View rootView) {
    // Holds the id being looked up, so after a break it names the view that was missing.
    int id;
    // Each break leaves this block early; only a full pass reaches the return.
    missingId: {
      id = R.id.bottom_content_container;
      // findChildViewById searches the views below rootView, not the root itself.
      LinearLayout bottomContentContainer = ViewBindings.findChildViewById(rootView, id);
      if (bottomContentContainer == null) {
        break missingId;
      }

      id = R.id.close_button;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        // If close_button is absent, id stays R.id.close_button and the later views are never
        // looked up.
        break missingId;
      }

      id = R.id.content_container;
      LinearLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.features_container;
      LinearLayout featuresContainer = ViewBindings.findChildViewById(rootView, id);
      if (featuresContainer == null) {
        break missingId;
      }

      id = R.id.header_image;
      ImageView headerImage = ViewBindings.findChildViewById(rootView, id);
      if (headerImage == null) {
        break missingId;
      }

      id = R.id.legal_info_text;
      TextView legalInfoText = ViewBindings.findChildViewById(rootView, id);
      if (legalInfoText == null) {
        break missingId;
      }

      id = R.id.privacy_policy_text;
      TextView privacyPolicyText = ViewBindings.findChildViewById(rootView, id);
      if (privacyPolicyText == null) {
        break missingId;
      }

      id = R.id.promo_button;
      FrameLayout promoButton = ViewBindings.findChildViewById(rootView, id);
      if (promoButton == null) {
        break missingId;
      }

      id = R.id.promo_button_text;
      TextView promoButtonText = ViewBindings.findChildViewById(rootView, id);
      if (promoButtonText == null) {
        break missingId;
      }

      id = R.id.promo_price_text;
      TextView promoPriceText = ViewBindings.findChildViewById(rootView, id);
      if (promoPriceText == null) {
        break missingId;
      }

      id = R.id.promo_title_text;
      TextView promoTitleText = ViewBindings.findChildViewById(rootView, id);
      if (promoTitleText == null) {
        break missingId;
      }

      id = R.id.restore_button;
      FrameLayout restoreButton = ViewBindings.findChildViewById(rootView, id);
      if (restoreButton == null) {
        break missingId;
      }

      id = R.id.restore_button_text;
      TextView restoreButtonText = ViewBindings.findChildViewById(rootView, id);
      if (restoreButtonText == null) {
        break missingId;
      }

      id = R.id.subtitle_text;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.terms_and_privacy_divider;
      TextView termsAndPrivacyDivider = ViewBindings.findChildViewById(rootView, id);
      if (termsAndPrivacyDivider == null) {
        break missingId;
      }

      id = R.id.terms_of_service_text;
      TextView termsOfServiceText = ViewBindings.findChildViewById(rootView, id);
      if (termsOfServiceText == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The cast needs the layout's root to be a FrameLayout; otherwise this throws
      // ClassCastException.
      return new MmMarketingPromoDialogFragmentBinding((FrameLayout) rootView, bottomContentContainer, closeButton, contentContainer, featuresContainer, headerImage, legalInfoText, privacyPolicyText, promoButton, promoButtonText, promoPriceText, promoTitleText, restoreButton, restoreButtonText, subtitleText, termsAndPrivacyDivider, termsOfServiceText, titleText);
    }
    // getResourceName gives the full name, such as package:id/close_button, for the error text.
    String missingId = rootView.getResources().getResourceName(id);
    // The message names only the first missing view, even if several are absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
