/*
 * Binds the activity_web layout. inflate builds the view tree, and bind looks up
 * activity_main_webview, close_button, web_top_layout and web_view in that order below the
 * RelativeLayout root, returning a binding that holds all four. If any is absent the search stops
 * there, and a NullPointerException names the first missing ID.
 */
package com.dordaren.picstitch.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dordaren.picstitch.R;

public final class ActivityWebBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final WebView activityMainWebview;

  @NonNull
  public final TextView closeButton;

  @NonNull
  public final RelativeLayout webTopLayout;

  /**
   * This field is a RelativeLayout found under R.id.web_view; the WebView in this binding is
   * activityMainWebview.
   */
  @NonNull
  public final RelativeLayout webView;

  private ActivityWebBinding(@NonNull RelativeLayout rootView, @NonNull WebView activityMainWebview,
      @NonNull TextView closeButton, @NonNull RelativeLayout webTopLayout,
      @NonNull RelativeLayout webView) {
    this.rootView = rootView;
    this.activityMainWebview = activityMainWebview;
    this.closeButton = closeButton;
    this.webTopLayout = webTopLayout;
    this.webView = webView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWebBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWebBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_web, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWebBinding bind(@NonNull View rootView) {
    int id;
    // Each id assignment precedes its lookup so the error path after the block can report which
    // view was not found. Example: with close_button missing, id ends at R.id.close_button and the
    // last two lookups are skipped.
    missingId: {
      id = R.id.activity_main_webview;
      WebView activityMainWebview = ViewBindings.findChildViewById(rootView, id);
      if (activityMainWebview == null) {
        break missingId;
      }

      id = R.id.close_button;
      TextView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.web_top_layout;
      RelativeLayout webTopLayout = ViewBindings.findChildViewById(rootView, id);
      if (webTopLayout == null) {
        break missingId;
      }

      id = R.id.web_view;
      RelativeLayout webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // Reached only when all four lookups returned non-null views.
      return new ActivityWebBinding((RelativeLayout) rootView, activityMainWebview, closeButton,
          webTopLayout, webView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
