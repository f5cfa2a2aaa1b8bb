/*
 * Wraps the activity_splash2 layout, whose top view is a LinearLayout with no children looked up
 * by ID; inflate builds the tree and bind only casts its root.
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

public final class ActivitySplash2Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private ActivitySplash2Binding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySplash2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySplash2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_splash2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySplash2Binding bind(@NonNull View rootView) {
    // With no ID lookups to dereference rootView, this check is what makes a null argument fail at
    // once, since casting null would succeed and yield a binding with a null root.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ActivitySplash2Binding((LinearLayout) rootView);
  }
}
