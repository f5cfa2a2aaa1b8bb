/*
 * Wraps the newsfeed screen layout, whose root is a ConstraintLayout, exposing its divider, web
 * view, list, toolbar and toolbar title as typed fields. Unlike the cell bindings, inflate creates
 * a standalone root, attaches it to the parent only when asked, and binds against that new root.
 * bind looks up the five children in a fixed order and throws with the first missing id.
 */
package com.torverel.mm_trumpet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.torverel.mm_trumpet.R;
import com.torverel.trumpet.ui.list.TrumpetListView;

public final class TrumpetNewsfeedScreenBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final View bannerLayoutDivider;

  @NonNull
  public final WebView bannerWebView;

  @NonNull
  public final TrumpetListView listView;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView toolbarTitle;

  public TrumpetNewsfeedScreenBinding(@NonNull ConstraintLayout rootView,
      @NonNull View bannerLayoutDivider, @NonNull WebView bannerWebView,
      @NonNull TrumpetListView listView, @NonNull MaterialToolbar toolbar,
      @NonNull TextView toolbarTitle) {
    this.rootView = rootView;
    this.bannerLayoutDivider = bannerLayoutDivider;
    this.bannerWebView = bannerWebView;
    this.listView = listView;
    this.toolbar = toolbar;
    this.toolbarTitle = toolbarTitle;
  }

  /**
   * Returns the root already typed as ConstraintLayout, so callers need no cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TrumpetNewsfeedScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false lets the inflater use the parent for layout parameters while leaving
    // attachment to the flag below.
    View root = inflater.inflate(R.layout.trumpet_newsfeed_screen, parent, false);
    if (attachToParent) {
      // Adding the root here places it after the parent's existing children.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TrumpetNewsfeedScreenBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the error below can name the missing view.
    int id;
    missingId: {
      id = R.id.bannerLayoutDivider;
      View bannerLayoutDivider = ViewBindings.findChildViewById(rootView, id);
      if (bannerLayoutDivider == null) {
        break missingId;
      }

      id = R.id.bannerWebView;
      WebView bannerWebView = ViewBindings.findChildViewById(rootView, id);
      if (bannerWebView == null) {
        break missingId;
      }

      id = R.id.listView;
      TrumpetListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbarTitle;
      TextView toolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitle == null) {
        break missingId;
      }

      // The cast depends on the layout's root being a ConstraintLayout. Any other root type fails
      // with ClassCastException here, after every lookup has succeeded.
      return new TrumpetNewsfeedScreenBinding((ConstraintLayout) rootView, bannerLayoutDivider,
          bannerWebView, listView, toolbar, toolbarTitle);
    }
    // Reached only through a break above, with id holding the first child that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
