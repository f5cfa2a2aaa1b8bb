/*
 * Binds the twelve child views of a subscription tray layout to typed fields, among them two
 * SubscriptionOptionView instances and a LinearLayout of links. inflate adds the layout to the
 * given parent and passes that parent to bind, so the parent becomes the binding's root. bind can
 * also be called directly on a view built elsewhere. It resolves the ids one after another in a
 * fixed order and stops at the first missing one, throwing with its resource name rather than
 * returning a partly filled binding.
 */
package com.torverel.billing.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torverel.billing.R;
import com.torverel.billing.view.SubscriptionOptionView;

/**
 * Holds references only. No listener, text or selection state is set here, so the views keep
 * whatever the layout and later callers give them.
 */
public final class MmBillingSubscriptionTrayViewBinding implements ViewBinding {
  @NonNull
  public final View rootView;

  @NonNull
  public final AppCompatTextView buttonCta;

  @NonNull
  public final LinearLayout containerLinks;

  @NonNull
  public final ConstraintLayout mainContainer;

  /**
   * The two option rows share one view type and are told apart only by their ids,
   * option_view_first and option_view_second.
   */
  @NonNull
  public final SubscriptionOptionView optionViewFirst;

  @NonNull
  public final SubscriptionOptionView optionViewSecond;

  @NonNull
  public final AppCompatTextView termsAndPrivacyDivider;

  @NonNull
  public final AppCompatTextView textNotNow;

  @NonNull
  public final AppCompatTextView textPriceBelowCta;

  @NonNull
  public final AppCompatTextView textPrivacyPolicy;

  @NonNull
  public final AppCompatTextView textRecurringBilling;

  @NonNull
  public final AppCompatTextView textRestore;

  @NonNull
  public final AppCompatTextView textTermsOfService;

  /**
   * Takes the views in the same order bind finds them and assigns each one without checks.
   */
  public MmBillingSubscriptionTrayViewBinding(@NonNull View rootView,
      @NonNull AppCompatTextView buttonCta, @NonNull LinearLayout containerLinks,
      @NonNull ConstraintLayout mainContainer, @NonNull SubscriptionOptionView optionViewFirst,
      @NonNull SubscriptionOptionView optionViewSecond,
      @NonNull AppCompatTextView termsAndPrivacyDivider, @NonNull AppCompatTextView textNotNow,
      @NonNull AppCompatTextView textPriceBelowCta, @NonNull AppCompatTextView textPrivacyPolicy,
      @NonNull AppCompatTextView textRecurringBilling, @NonNull AppCompatTextView textRestore,
      @NonNull AppCompatTextView textTermsOfService) {
    this.rootView = rootView;
    this.buttonCta = buttonCta;
    this.containerLinks = containerLinks;
    this.mainContainer = mainContainer;
    this.optionViewFirst = optionViewFirst;
    this.optionViewSecond = optionViewSecond;
    this.termsAndPrivacyDivider = termsAndPrivacyDivider;
    this.textNotNow = textNotNow;
    this.textPriceBelowCta = textPriceBelowCta;
    this.textPrivacyPolicy = textPrivacyPolicy;
    this.textRecurringBilling = textRecurringBilling;
    this.textRestore = textRestore;
    this.textTermsOfService = textTermsOfService;
  }

  @Override
  @NonNull
  public View getRoot() {
    // Returns the view bind ran against, which after inflate is the parent that was passed in.
    return rootView;
  }

  @NonNull
  public static MmBillingSubscriptionTrayViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Fails with the argument name before anything is inflated.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With parent as root and attaching left at its default, the inflated views go under parent.
    // That is why bind is handed parent instead of the value inflate returns.
    inflater.inflate(R.layout.mm_billing_subscription_tray_view, parent);
    return bind(parent);
  }

  @NonNull
  public static MmBillingSubscriptionTrayViewBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.button_cta;
      // A null lookup ends the labeled block with id still set to button_cta, so the error below
      // names this view. The same holds for each later step.
      AppCompatTextView buttonCta = ViewBindings.findChildViewById(rootView, id);
      if (buttonCta == null) {
        break missingId;
      }

      id = R.id.container_links;
      LinearLayout containerLinks = ViewBindings.findChildViewById(rootView, id);
      if (containerLinks == null) {
        break missingId;
      }

      id = R.id.main_container;
      ConstraintLayout mainContainer = ViewBindings.findChildViewById(rootView, id);
      if (mainContainer == null) {
        break missingId;
      }

      id = R.id.option_view_first;
      // Both option lookups use the same type, so swapping their ids in the layout would still
      // bind but would reverse which row each field points to.
      SubscriptionOptionView optionViewFirst = ViewBindings.findChildViewById(rootView, id);
      if (optionViewFirst == null) {
        break missingId;
      }

      id = R.id.option_view_second;
      SubscriptionOptionView optionViewSecond = ViewBindings.findChildViewById(rootView, id);
      if (optionViewSecond == null) {
        break missingId;
      }

      id = R.id.terms_and_privacy_divider;
      AppCompatTextView termsAndPrivacyDivider = ViewBindings.findChildViewById(rootView, id);
      if (termsAndPrivacyDivider == null) {
        break missingId;
      }

      id = R.id.text_not_now;
      AppCompatTextView textNotNow = ViewBindings.findChildViewById(rootView, id);
      if (textNotNow == null) {
        break missingId;
      }

      id = R.id.text_price_below_cta;
      AppCompatTextView textPriceBelowCta = ViewBindings.findChildViewById(rootView, id);
      if (textPriceBelowCta == null) {
        break missingId;
      }

      id = R.id.text_privacy_policy;
      AppCompatTextView textPrivacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (textPrivacyPolicy == null) {
        break missingId;
      }

      id = R.id.text_recurring_billing;
      AppCompatTextView textRecurringBilling = ViewBindings.findChildViewById(rootView, id);
      if (textRecurringBilling == null) {
        break missingId;
      }

      id = R.id.text_restore;
      AppCompatTextView textRestore = ViewBindings.findChildViewById(rootView, id);
      if (textRestore == null) {
        break missingId;
      }

      id = R.id.text_terms_of_service;
      AppCompatTextView textTermsOfService = ViewBindings.findChildViewById(rootView, id);
      if (textTermsOfService == null) {
        break missingId;
      }

      // Reached only once all twelve lookups have returned non-null views.
      return new MmBillingSubscriptionTrayViewBinding((View) rootView, buttonCta, containerLinks,
          mainContainer, optionViewFirst, optionViewSecond, termsAndPrivacyDivider, textNotNow,
          textPriceBelowCta, textPrivacyPolicy, textRecurringBilling, textRestore,
          textTermsOfService);
    }
    // The order of lookups decides which id is reported. If both text_not_now and text_restore
    // were absent, the block stops at text_not_now first, so only that name appears in the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
