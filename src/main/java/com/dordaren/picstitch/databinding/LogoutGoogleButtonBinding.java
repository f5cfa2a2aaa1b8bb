/*
 * Binds a layout whose root is a single Button. bind looks up no children: it rejects a null root,
 * then casts it, so getRoot and logoutGoogleButton hand back one and the same Button.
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

public final class LogoutGoogleButtonBinding implements ViewBinding {
  @NonNull
  private final Button rootView;

  /**
   * The root itself, exposed under a second name; it is not found by id.
   */
  @NonNull
  public final Button logoutGoogleButton;

  private LogoutGoogleButtonBinding(@NonNull Button rootView,
      @NonNull Button logoutGoogleButton) {
    this.rootView = rootView;
    this.logoutGoogleButton = logoutGoogleButton;
  }

  @Override
  @NonNull
  public Button getRoot() {
    return rootView;
  }

  @NonNull
  public static LogoutGoogleButtonBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, leaving the root detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LogoutGoogleButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches. The addView below does that when attachToParent is true, and it
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.logout_google_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LogoutGoogleButtonBinding bind(@NonNull View rootView) {
    // A null root would survive the cast below, so it is rejected here before reaching the
    // @NonNull fields.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The layout's root must be a Button, or this cast throws ClassCastException.
    Button logoutGoogleButton = (Button) rootView;

    return new LogoutGoogleButtonBinding((Button) rootView, logoutGoogleButton);
  }
}
