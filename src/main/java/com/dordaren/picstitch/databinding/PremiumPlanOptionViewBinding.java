/*
 * Binds the premium_plan_option_view resource to typed fields for a plan option: price, price
 * note, free-trial text, radio button and content container. inflate adds the layout's views to
 * the supplied parent, then binds that parent. The holder's root is therefore the parent itself,
 * and getRoot returns a plain View. bind looks up five children in order and throws a
 * NullPointerException naming the first one missing.
 */
package com.dordaren.picstitch.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dordaren.picstitch.R;

public final class PremiumPlanOptionViewBinding implements ViewBinding {
  /**
   * Typed as View because the root is whatever view bind receives; through inflate, that is the
   * caller's parent.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView freeTrial;

  @NonNull
  public final ConstraintLayout mainContentContainer;

  @NonNull
  public final TextView price;

  @NonNull
  public final TextView priceNote;

  @NonNull
  public final AppCompatRadioButton radioButton;

  private PremiumPlanOptionViewBinding(@NonNull View rootView, @NonNull TextView freeTrial,
      @NonNull ConstraintLayout mainContentContainer, @NonNull TextView price,
      @NonNull TextView priceNote, @NonNull AppCompatRadioButton radioButton) {
    this.rootView = rootView;
    this.freeTrial = freeTrial;
    this.mainContentContainer = mainContentContainer;
    this.price = price;
    this.priceNote = priceNote;
    this.radioButton = radioButton;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static PremiumPlanOptionViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The explicit check backs the @NonNull annotation, since the inflated views must be added to
    // this parent.
    if (parent == null) {
      throw new NullPointerException("parent");
    }

    // The two-argument inflate attaches the inflated content to parent, so calling this twice on
    // one parent adds two copies of the views.
    inflater.inflate(R.layout.premium_plan_option_view, parent);
    // Binding the parent means the lookups search all of its children, including any views it held
    // before this call.
    return bind(parent);
  }

  @NonNull
  public static PremiumPlanOptionViewBinding bind(@NonNull View rootView) {
    // A missing child view breaks out so its resource name can be reported.
    int id;
    missingId: {
      id = R.id.free_trial;
      TextView freeTrial = ViewBindings.findChildViewById(rootView, id);
      if (freeTrial == null) {
        break missingId;
      }

      id = R.id.main_content_container;
      ConstraintLayout mainContentContainer = ViewBindings.findChildViewById(rootView, id);
      if (mainContentContainer == null) {
        break missingId;
      }

      id = R.id.price;
      TextView price = ViewBindings.findChildViewById(rootView, id);
      if (price == null) {
        break missingId;
      }

      id = R.id.price_note;
      TextView priceNote = ViewBindings.findChildViewById(rootView, id);
      if (priceNote == null) {
        break missingId;
      }

      id = R.id.radio_button;
      AppCompatRadioButton radioButton = ViewBindings.findChildViewById(rootView, id);
      if (radioButton == null) {
        break missingId;
      }

      // rootView is stored without a cast, so any View works as the root as long as the five
      // children are found beneath it.
      return new PremiumPlanOptionViewBinding(rootView, freeTrial, mainContentContainer, price,
          priceNote, radioButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
