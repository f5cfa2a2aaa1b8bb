/*
 * Binds a layout made of a single Button. bind performs no child lookups: after a null check it
 * casts the root. That one Button is both getRoot's result and the logoutDropboxButton field.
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

public final class LogoutDropboxButtonBinding implements ViewBinding {
  @NonNull
  private final Button rootView;

  /**
   * Refers to the root view itself, not to a child found by id.
   */
  @NonNull
  public final Button logoutDropboxButton;

  private LogoutDropboxButtonBinding(@NonNull Button rootView,
      @NonNull Button logoutDropboxButton) {
    this.rootView = rootView;
    this.logoutDropboxButton = logoutDropboxButton;
  }

  @Override
  @NonNull
  public Button getRoot() {
    return rootView;
  }

  @NonNull
  public static LogoutDropboxButtonBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, so the root is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LogoutDropboxButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied by the addView below, not by inflate; that call needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.logout_dropbox_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LogoutDropboxButtonBinding bind(@NonNull View rootView) {
    // A cast of null would succeed, so this check stops a null root from being stored in fields
    // marked @NonNull.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root must be a Button; any other view type fails this cast with ClassCastException.
    Button logoutDropboxButton = (Button) rootView;

    return new LogoutDropboxButtonBinding((Button) rootView, logoutDropboxButton);
  }
}
