/*
 * Wraps the activity_my layout, whose root is a RelativeLayout and which exposes no child views.
 * bind checks only for a null root before casting it, so there are no id lookups and nothing to
 * report as missing.
 */
package com.dordaren.picstitch.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.dordaren.picstitch.R;

public final class ActivityMyBinding implements ViewBinding {
@NonNull
private final RelativeLayout rootView;

private ActivityMyBinding(@NonNull RelativeLayout rootView) {
  this.rootView = rootView;
}

@Override
@NonNull
public RelativeLayout getRoot() {
  return rootView;
}

@NonNull
public static ActivityMyBinding inflate(@NonNull LayoutInflater inflater) {
  return inflate(inflater, null, false);
}

@NonNull
public static ActivityMyBinding inflate(@NonNull LayoutInflater inflater,
    @Nullable ViewGroup parent, boolean attachToParent) {
  View root = inflater.inflate(R.layout.activity_my, parent, false);
  if (attachToParent) {
    parent.addView(root);
  }
  return bind(root);
}

@NonNull
public static ActivityMyBinding bind(@NonNull View rootView) {
  if (rootView == null) {
    throw new NullPointerException("rootView");
  }

  // rootView is cast, so a root of any other type throws ClassCastException.
  return new ActivityMyBinding((RelativeLayout) rootView);
}
}
