/*
 * Gives typed, final references to the nineteen child views of the expanded screen layout. Among
 * them are a toolbar, a sticky scroll view, two web views, header and icon images, and text views
 * for the title, subtitle, tagline and message. The rest are a banner container with a divider,
 * call-to-action views and a loading frame. inflate creates the layout detached, optionally adds
 * it to a parent, and hands it to bind, which looks up every child and casts the root to
 * ConstraintLayout. Callers read the views through these fields once inflate or bind returns;
 * nothing is looked up again later.
 */
package com.torverel.mm_trumpet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.amar.library.ui.StickyScrollView;
import com.google.android.material.appbar.MaterialToolbar;
import com.torverel.mm_trumpet.R;

public final class TrumpetExpandedScreenBinding implements ViewBinding {
  /**
   * Typed as ConstraintLayout because bind casts the root to it, and getRoot returns it with that
   * type so callers need no cast.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView appName;

  @NonNull
  public final FrameLayout bannerLayoutContainer;

  /**
   * Declared as a plain View, so bind accepts any view type at this id.
   */
  @NonNull
  public final View bannerLayoutDivider;

  /**
   * The banner's WebView, distinct from webview further down; both are required even if a caller
   * uses only one.
   */
  @NonNull
  public final WebView bannerWebView;

  @NonNull
  public final TextView cta;

  @NonNull
  public final ConstraintLayout ctaContainer;

  @NonNull
  public final LinearLayout googlePlayCta;

  @NonNull
  public final TextView googlePlayCtaOnGooglePlay;

  @NonNull
  public final TextView googlePlayCtaText;

  @NonNull
  public final ImageView headerImage;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final FrameLayout loadingView;

  @NonNull
  public final TextView message;

  @NonNull
  public final StickyScrollView scrollView;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView tagline;

  @NonNull
  public final TextView title;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final WebView webview;

  public TrumpetExpandedScreenBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView appName, @NonNull FrameLayout bannerLayoutContainer,
      @NonNull View bannerLayoutDivider, @NonNull WebView bannerWebView, @NonNull TextView cta,
      @NonNull ConstraintLayout ctaContainer, @NonNull LinearLayout googlePlayCta,
      @NonNull TextView googlePlayCtaOnGooglePlay, @NonNull TextView googlePlayCtaText,
      @NonNull ImageView headerImage, @NonNull ImageView icon, @NonNull FrameLayout loadingView,
      @NonNull TextView message, @NonNull StickyScrollView scrollView, @NonNull TextView subtitle,
      @NonNull TextView tagline, @NonNull TextView title, @NonNull MaterialToolbar toolbar,
      @NonNull WebView webview) {
    this.rootView = rootView;
    this.appName = appName;
    this.bannerLayoutContainer = bannerLayoutContainer;
    this.bannerLayoutDivider = bannerLayoutDivider;
    this.bannerWebView = bannerWebView;
    this.cta = cta;
    this.ctaContainer = ctaContainer;
    this.googlePlayCta = googlePlayCta;
    this.googlePlayCtaOnGooglePlay = googlePlayCtaOnGooglePlay;
    this.googlePlayCtaText = googlePlayCtaText;
    this.headerImage = headerImage;
    this.icon = icon;
    this.loadingView = loadingView;
    this.message = message;
    this.scrollView = scrollView;
    this.subtitle = subtitle;
    this.tagline = tagline;
    this.title = title;
    this.toolbar = toolbar;
    this.webview = webview;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TrumpetExpandedScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with parent for layout params but not attached, so root is this layout's own
    // ConstraintLayout and the cast in bind holds; attaching happens only through addView below,
    // which needs a non-null parent.
    View root = inflater.inflate(R.layout.trumpet_expanded_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TrumpetExpandedScreenBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    // Nineteen lookups run in field order and each null breaks to the error path; for example, a
    // layout lacking loadingView yields an exception naming loadingView, while message and the
    // later ids are left unchecked.
    missingId: {
      id = R.id.appName;
      TextView appName = ViewBindings.findChildViewById(rootView, id);
      if (appName == null) {
        break missingId;
      }

      id = R.id.bannerLayoutContainer;
      FrameLayout bannerLayoutContainer = ViewBindings.findChildViewById(rootView, id);
      if (bannerLayoutContainer == null) {
        break missingId;
      }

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

      id = R.id.cta;
      TextView cta = ViewBindings.findChildViewById(rootView, id);
      if (cta == null) {
        break missingId;
      }

      id = R.id.ctaContainer;
      ConstraintLayout ctaContainer = ViewBindings.findChildViewById(rootView, id);
      if (ctaContainer == null) {
        break missingId;
      }

      id = R.id.googlePlayCta;
      LinearLayout googlePlayCta = ViewBindings.findChildViewById(rootView, id);
      if (googlePlayCta == null) {
        break missingId;
      }

      id = R.id.googlePlayCtaOnGooglePlay;
      TextView googlePlayCtaOnGooglePlay = ViewBindings.findChildViewById(rootView, id);
      if (googlePlayCtaOnGooglePlay == null) {
        break missingId;
      }

      id = R.id.googlePlayCtaText;
      TextView googlePlayCtaText = ViewBindings.findChildViewById(rootView, id);
      if (googlePlayCtaText == null) {
        break missingId;
      }

      id = R.id.headerImage;
      ImageView headerImage = ViewBindings.findChildViewById(rootView, id);
      if (headerImage == null) {
        break missingId;
      }

      // The icon id is also used by the carousel binding, but the search covers only views under
      // rootView, so only this screen's icon can match.
      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.loadingView;
      FrameLayout loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.scrollView;
      // findChildViewById returns its result cast to the variable's type, so a view of another
      // class under this id throws ClassCastException here instead of returning null.
      StickyScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.tagline;
      TextView tagline = ViewBindings.findChildViewById(rootView, id);
      if (tagline == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.webview;
      WebView webview = ViewBindings.findChildViewById(rootView, id);
      if (webview == null) {
        break missingId;
      }

      // The root is cast only after all children are found, so a wrong root type together with a
      // missing child reports the missing id rather than a ClassCastException.
      return new TrumpetExpandedScreenBinding((ConstraintLayout) rootView, appName,
          bannerLayoutContainer, bannerLayoutDivider, bannerWebView, cta, ctaContainer,
          googlePlayCta, googlePlayCtaOnGooglePlay, googlePlayCtaText, headerImage, icon,
          loadingView, message, scrollView, subtitle, tagline, title, toolbar, webview);
    }
    // Converting the failing id back to its name gives a message in the package:id/name form, so
    // the missing view can be identified from the crash alone.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
