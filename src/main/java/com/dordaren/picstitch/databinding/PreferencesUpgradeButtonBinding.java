/*
 * Wraps the preferences_upgrade_button resource, whose LinearLayout root has no child views bound
 * by ID, so the holder carries only the root. bind checks the root for null and casts it. There
 * are no child lookups that can fail.
 */
package com.dordaren.picstitch.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.dordaren.picstitch.R;

public final class PreferencesUpgradeButtonBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private PreferencesUpgradeButtonBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PreferencesUpgradeButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PreferencesUpgradeButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.preferences_upgrade_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PreferencesUpgradeButtonBinding bind(@NonNull View rootView) {
    // Enforces the @NonNull contract at run time with a NullPointerException that carries the
    // parameter name.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException when the root is not a LinearLayout.
    return new PreferencesUpgradeButtonBinding((LinearLayout) rootView);
  }
}
