/*
 * Binds the preferences_app_bundles_button resource, a LinearLayout root holding a title TextView,
 * so callers can set the title without a lookup. Both inflate overloads pass the new root to bind.
 * bind throws a NullPointerException naming app_bundles_button_title when the text view is
 * missing.
 */
package com.dordaren.picstitch.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dordaren.picstitch.R;

public final class PreferencesAppBundlesButtonBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView appBundlesButtonTitle;

  private PreferencesAppBundlesButtonBinding(@NonNull LinearLayout rootView,
      @NonNull TextView appBundlesButtonTitle) {
    this.rootView = rootView;
    this.appBundlesButtonTitle = appBundlesButtonTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PreferencesAppBundlesButtonBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the root detached, with no layout parameters from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PreferencesAppBundlesButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent shapes the layout parameters only; attaching it to a null parent below would throw.
    View root = inflater.inflate(R.layout.preferences_app_bundles_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PreferencesAppBundlesButtonBinding bind(@NonNull View rootView) {
    // A missing child view breaks out so its resource name can be reported.
    int id;
    missingId: {
      id = R.id.app_bundles_button_title;
      // The lookup covers the root's descendants and never matches the root itself.
      TextView appBundlesButtonTitle = ViewBindings.findChildViewById(rootView, id);
      if (appBundlesButtonTitle == null) {
        break missingId;
      }

      return new PreferencesAppBundlesButtonBinding((LinearLayout) rootView, appBundlesButtonTitle);
    }
    // getResourceName gives the full resource name of the failing ID for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
