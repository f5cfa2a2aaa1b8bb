/*
 * Binds the fragment_age_gate_custom layout, whose root must be a ConstraintLayout holding eight
 * required views: one DatePicker and seven TextViews, among them buttonConfirm and divider. bind
 * looks them up in declaration order, and the first ID not found ends the search with a
 * NullPointerException carrying that ID's resource name. The instance is built only when all eight
 * are present.
 */
package com.dordaren.picstitch.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dordaren.picstitch.R;

public final class FragmentAgeGateCustomBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as TextView rather than Button, so the view with this ID only needs to be a TextView or
   * a subclass of it.
   */
  @NonNull
  public final TextView buttonConfirm;

  @NonNull
  public final DatePicker datePicker;

  /**
   * Also a TextView, so whatever view carries R.id.divider must be one for the cast on lookup to
   * pass.
   */
  @NonNull
  public final TextView divider;

  @NonNull
  public final TextView textAppName;

  @NonNull
  public final TextView textDescription;

  @NonNull
  public final TextView textPrivacy;

  @NonNull
  public final TextView textTerms;

  @NonNull
  public final TextView textTitle;

  private FragmentAgeGateCustomBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView buttonConfirm, @NonNull DatePicker datePicker, @NonNull TextView divider,
      @NonNull TextView textAppName, @NonNull TextView textDescription,
      @NonNull TextView textPrivacy, @NonNull TextView textTerms, @NonNull TextView textTitle) {
    this.rootView = rootView;
    this.buttonConfirm = buttonConfirm;
    this.datePicker = datePicker;
    this.divider = divider;
    this.textAppName = textAppName;
    this.textDescription = textDescription;
    this.textPrivacy = textPrivacy;
    this.textTerms = textTerms;
    this.textTitle = textTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAgeGateCustomBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAgeGateCustomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false returns the layout's own root, which bind needs. When
    // attachment is requested it is done through addView, so parent must be non-null then.
    View root = inflater.inflate(R.layout.fragment_age_gate_custom, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAgeGateCustomBinding bind(@NonNull View rootView) {
    int id;
    // Each null lookup breaks here to the throw with id left at that view's ID. For example, if
    // buttonConfirm and datePicker exist but divider does not, the message names R.id.divider and
    // the five later IDs go unchecked.
    missingId: {
      id = R.id.buttonConfirm;
      TextView buttonConfirm = ViewBindings.findChildViewById(rootView, id);
      if (buttonConfirm == null) {
        break missingId;
      }

      id = R.id.datePicker;
      DatePicker datePicker = ViewBindings.findChildViewById(rootView, id);
      if (datePicker == null) {
        break missingId;
      }

      id = R.id.divider;
      TextView divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.textAppName;
      TextView textAppName = ViewBindings.findChildViewById(rootView, id);
      if (textAppName == null) {
        break missingId;
      }

      id = R.id.textDescription;
      TextView textDescription = ViewBindings.findChildViewById(rootView, id);
      if (textDescription == null) {
        break missingId;
      }

      id = R.id.textPrivacy;
      TextView textPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (textPrivacy == null) {
        break missingId;
      }

      id = R.id.textTerms;
      TextView textTerms = ViewBindings.findChildViewById(rootView, id);
      if (textTerms == null) {
        break missingId;
      }

      id = R.id.textTitle;
      TextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      // The ConstraintLayout cast happens only after all eight lookups succeed, so a root of
      // another type fails with ClassCastException rather than a missing-ID error.
      return new FragmentAgeGateCustomBinding((ConstraintLayout) rootView, buttonConfirm,
          datePicker, divider, textAppName, textDescription, textPrivacy, textTerms, textTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
