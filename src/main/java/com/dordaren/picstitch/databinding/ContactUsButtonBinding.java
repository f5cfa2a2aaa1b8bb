/*
 * Wraps the contact_us_button layout, whose root is itself a Button, so bind does no child lookup
 * and exposes that single view under two names, getRoot and logoutGoogleButton.
 */
package com.dordaren.picstitch.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.dordaren.picstitch.R;

public final class ContactUsButtonBinding implements ViewBinding {
  @NonNull
  private final Button rootView;

  @NonNull
  public final Button logoutGoogleButton;

  private ContactUsButtonBinding(@NonNull Button rootView, @NonNull Button logoutGoogleButton) {
    this.rootView = rootView;
    this.logoutGoogleButton = logoutGoogleButton;
  }

  @Override
  @NonNull
  public Button getRoot() {
    return rootView;
  }

  @NonNull
  public static ContactUsButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContactUsButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.contact_us_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContactUsButtonBinding bind(@NonNull View rootView) {
    // With no child lookups there is no missing-ID case, so a null argument is the only failure
    // checked here; a root that is not a Button throws ClassCastException on the cast below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Same object as rootView, not a separate child.
    Button logoutGoogleButton = (Button) rootView;

    return new ContactUsButtonBinding((Button) rootView, logoutGoogleButton);
  }
}
