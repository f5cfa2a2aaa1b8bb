/*
 * Gives typed access to the single WebView in the activity_tumblr_login layout. inflate builds the
 * tree from that layout, and bind finds webview_tumblr_login below the root and stores it with the
 * root. A missing WebView ends in a NullPointerException naming its ID instead of a binding.
 */
package com.dordaren.picstitch.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dordaren.picstitch.R;

public final class ActivityTumblrLoginBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final WebView webviewTumblrLogin;

  private ActivityTumblrLoginBinding(@NonNull LinearLayout rootView,
      @NonNull WebView webviewTumblrLogin) {
    this.rootView = rootView;
    this.webviewTumblrLogin = webviewTumblrLogin;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTumblrLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTumblrLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even with a parent, so the parent only shapes the root's layout
    // params; addView attaches it when asked and needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_tumblr_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTumblrLoginBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.webview_tumblr_login;
      WebView webviewTumblrLogin = ViewBindings.findChildViewById(rootView, id);
      if (webviewTumblrLogin == null) {
        break missingId;
      }

      // The root must be a LinearLayout or this cast throws ClassCastException.
      return new ActivityTumblrLoginBinding((LinearLayout) rootView, webviewTumblrLogin);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
