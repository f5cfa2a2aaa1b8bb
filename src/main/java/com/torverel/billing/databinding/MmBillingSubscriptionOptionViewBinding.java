/*
 * Binds the child views of a subscription option layout to typed fields, so callers reach them
 * without doing their own lookups. A caller either inflates the layout into a parent through
 * inflate, which then hands that parent to bind, or calls bind directly on a view that already
 * exists. bind looks up seven child ids in a fixed order and fails on the first one that is
 * absent, naming it in the error. getRoot then returns the view the lookups ran against.
 */
package com.torverel.billing.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torverel.billing.R;

/**
 * Each field is set once in the constructor and never reassigned, so a binding stays tied to the
 * views found at bind time.
 */
public final class MmBillingSubscriptionOptionViewBinding implements ViewBinding {
  @NonNull
  public final View rootView;

  @NonNull
  public final ConstraintLayout mainContentContainer;

  @NonNull
  public final AppCompatRadioButton radioButton;

  @NonNull
  public final AppCompatTextView textBadge;

  @NonNull
  public final AppCompatTextView textCrossedOutPrice;

  @NonNull
  public final AppCompatTextView textOriginalPrice;

  @NonNull
  public final AppCompatTextView textPrice;

  @NonNull
  public final AppCompatTextView textTitle;

  /**
   * Stores the given views as they are and checks nothing, so bind is the path that guarantees
   * each one exists.
   */
  public MmBillingSubscriptionOptionViewBinding(@NonNull View rootView,
      @NonNull ConstraintLayout mainContentContainer, @NonNull AppCompatRadioButton radioButton,
      @NonNull AppCompatTextView textBadge, @NonNull AppCompatTextView textCrossedOutPrice,
      @NonNull AppCompatTextView textOriginalPrice, @NonNull AppCompatTextView textPrice,
      @NonNull AppCompatTextView textTitle) {
    this.rootView = rootView;
    this.mainContentContainer = mainContentContainer;
    this.radioButton = radioButton;
    this.textBadge = textBadge;
    this.textCrossedOutPrice = textCrossedOutPrice;
    this.textOriginalPrice = textOriginalPrice;
    this.textPrice = textPrice;
    this.textTitle = textTitle;
  }

  @Override
  @NonNull
  public View getRoot() {
    // This is the view bind searched, which after inflate is the caller's parent and not a view
    // created by the inflater.
    return rootView;
  }

  @NonNull
  public static MmBillingSubscriptionOptionViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Fails fast with the argument name before anything is inflated.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Passing parent as root without an attach flag adds the inflated views to parent, so bind
    // runs its lookups under parent and the return value of inflate is not needed.
    inflater.inflate(R.layout.mm_billing_subscription_option_view, parent);
    return bind(parent);
  }

  @NonNull
  public static MmBillingSubscriptionOptionViewBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.main_content_container;
      // Each lookup searches below rootView. A null result stops the block with id still holding
      // the id just tried.
      ConstraintLayout mainContentContainer = ViewBindings.findChildViewById(rootView, id);
      if (mainContentContainer == null) {
        break missingId;
      }

      id = R.id.radio_button;
      AppCompatRadioButton radioButton = ViewBindings.findChildViewById(rootView, id);
      if (radioButton == null) {
        break missingId;
      }

      id = R.id.text_badge;
      AppCompatTextView textBadge = ViewBindings.findChildViewById(rootView, id);
      if (textBadge == null) {
        break missingId;
      }

      id = R.id.text_crossed_out_price;
      AppCompatTextView textCrossedOutPrice = ViewBindings.findChildViewById(rootView, id);
      if (textCrossedOutPrice == null) {
        break missingId;
      }

      id = R.id.text_original_price;
      AppCompatTextView textOriginalPrice = ViewBindings.findChildViewById(rootView, id);
      if (textOriginalPrice == null) {
        break missingId;
      }

      id = R.id.text_price;
      AppCompatTextView textPrice = ViewBindings.findChildViewById(rootView, id);
      if (textPrice == null) {
        break missingId;
      }

      id = R.id.text_title;
      AppCompatTextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeeded.
      return new MmBillingSubscriptionOptionViewBinding((View) rootView, mainContentContainer,
          radioButton, textBadge, textCrossedOutPrice, textOriginalPrice, textPrice, textTitle);
    }
    // Turns the numeric id left by the failed lookup into its resource name. If text_badge were
    // missing, the message would end with a name of the form package:id/text_badge.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
