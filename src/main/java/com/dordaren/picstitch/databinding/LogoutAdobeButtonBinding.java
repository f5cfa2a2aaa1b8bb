/*
 * Binds a layout whose whole content is one Button. bind looks up no children: it checks for null
 * and casts the root. getRoot and logoutAdobeButton therefore return the same Button.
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

public final class LogoutAdobeButtonBinding implements ViewBinding {
  @NonNull
  private final Button rootView;

  /**
   * Same object as rootView, since the layout has no children to search.
   */
  @NonNull
  public final Button logoutAdobeButton;

  private LogoutAdobeButtonBinding(@NonNull Button rootView, @NonNull Button logoutAdobeButton) {
    this.rootView = rootView;
    this.logoutAdobeButton = logoutAdobeButton;
  }

  @Override
  @NonNull
  public Button getRoot() {
    return rootView;
  }

  @NonNull
  public static LogoutAdobeButtonBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LogoutAdobeButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done only through the addView below, after inflation.
    View root = inflater.inflate(R.layout.logout_adobe_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LogoutAdobeButtonBinding bind(@NonNull View rootView) {
    // Casting null succeeds in Java, so without this check a null root would be stored in both
    // @NonNull fields.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a Button throws ClassCastException here.
    Button logoutAdobeButton = (Button) rootView;

    return new LogoutAdobeButtonBinding((Button) rootView, logoutAdobeButton);
  }
}
