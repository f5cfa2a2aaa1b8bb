/*
 * Wraps the path_layout resource, whose LinearLayout root holds one WebView, in a holder that
 * exposes that WebView as a field. The inflate overloads build the tree and pass its root to bind.
 * bind throws a NullPointerException naming path_web_view when the WebView is absent.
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

public final class PathLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final WebView pathWebView;

  private PathLayoutBinding(@NonNull LinearLayout rootView, @NonNull WebView pathWebView) {
    this.rootView = rootView;
    this.pathWebView = pathWebView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PathLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PathLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent without attaching, so the root still gets the parent's layout
    // parameters. addView attaches it only on request, and throws if attachToParent is true with a
    // null parent.
    View root = inflater.inflate(R.layout.path_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PathLayoutBinding bind(@NonNull View rootView) {
    // A missing child view breaks out so its resource name can be reported.
    int id;
    missingId: {
      id = R.id.path_web_view;
      WebView pathWebView = ViewBindings.findChildViewById(rootView, id);
      if (pathWebView == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout.
      return new PathLayoutBinding((LinearLayout) rootView, pathWebView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
