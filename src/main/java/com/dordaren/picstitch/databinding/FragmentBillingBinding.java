/*
 * Wraps the fragment_billing layout as a ViewBinding: a ConstraintLayout root plus seven child
 * views, including a close ImageButton, an upgrade Button, two ImageViews and two TextViews. Both
 * inflate overloads delegate to bind. bind resolves the IDs in declaration order and either builds
 * the instance or throws, naming the first ID it could not find.
 */
package com.dordaren.picstitch.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dordaren.picstitch.R;

public final class FragmentBillingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton buttonClose;

  @NonNull
  public final Button buttonUpgrade;

  /**
   * Declared as a plain View, so any widget type carrying this ID passes the lookup.
   */
  @NonNull
  public final View containerDescription;

  @NonNull
  public final ImageView containerTop;

  @NonNull
  public final ImageView imageTop;

  @NonNull
  public final TextView textDescription;

  @NonNull
  public final TextView textTitle;

  private FragmentBillingBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton buttonClose, @NonNull Button buttonUpgrade,
      @NonNull View containerDescription, @NonNull ImageView containerTop,
      @NonNull ImageView imageTop, @NonNull TextView textDescription, @NonNull TextView textTitle) {
    this.rootView = rootView;
    this.buttonClose = buttonClose;
    this.buttonUpgrade = buttonUpgrade;
    this.containerDescription = containerDescription;
    this.containerTop = containerTop;
    this.imageTop = imageTop;
    this.textDescription = textDescription;
    this.textTitle = textTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBillingBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand that inflates with no parent and no attachment; the caller places getRoot() into a
    // container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBillingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only informs layout params during inflation. Attaching happens
    // separately below, and a true flag with a null parent fails at addView.
    View root = inflater.inflate(R.layout.fragment_billing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBillingBinding bind(@NonNull View rootView) {
    int id;
    // The first null lookup jumps past the return to the throw, with id still holding the ID being
    // searched.
    missingId: {
      id = R.id.buttonClose;
      // findChildViewById is generic, so the value is cast to ImageButton on assignment; a view of
      // another type under this ID raises ClassCastException here rather than a missing-view
      // error.
      ImageButton buttonClose = ViewBindings.findChildViewById(rootView, id);
      if (buttonClose == null) {
        break missingId;
      }

      id = R.id.buttonUpgrade;
      Button buttonUpgrade = ViewBindings.findChildViewById(rootView, id);
      if (buttonUpgrade == null) {
        break missingId;
      }

      id = R.id.containerDescription;
      View containerDescription = ViewBindings.findChildViewById(rootView, id);
      if (containerDescription == null) {
        break missingId;
      }

      id = R.id.containerTop;
      ImageView containerTop = ViewBindings.findChildViewById(rootView, id);
      if (containerTop == null) {
        break missingId;
      }

      id = R.id.imageTop;
      ImageView imageTop = ViewBindings.findChildViewById(rootView, id);
      if (imageTop == null) {
        break missingId;
      }

      id = R.id.textDescription;
      TextView textDescription = ViewBindings.findChildViewById(rootView, id);
      if (textDescription == null) {
        break missingId;
      }

      id = R.id.textTitle;
      TextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      // Only reached after all seven views are found; the root must itself be a ConstraintLayout
      // or the cast fails.
      return new FragmentBillingBinding((ConstraintLayout) rootView, buttonClose, buttonUpgrade,
          containerDescription, containerTop, imageTop, textDescription, textTitle);
    }
    // The full resource name, not the raw integer, is put into the message so the missing view can
    // be traced back to the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
