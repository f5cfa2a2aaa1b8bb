/*
 * Wraps the medium message cell layout so callers reach its seven child views through typed fields
 * instead of repeated id lookups. inflate inflates the layout straight into the given parent and
 * then passes that parent to bind, so the parent itself becomes the root. bind finds each required
 * child in a fixed order and either builds the binding or throws an exception naming the first id
 * it could not find. Once built, the final fields keep the same view objects for the life of the
 * binding.
 */
package com.torverel.mm_trumpet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torverel.mm_trumpet.R;

public final class TrumpetMessageMediumCellViewBinding implements ViewBinding {
  @NonNull
  public final View rootView;

  @NonNull
  public final ImageView background;

  @NonNull
  public final View bottomBar;

  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final TextView cta;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  /**
   * Stores the references as given. bind is the path that checks each one is present before
   * calling this.
   */
  public TrumpetMessageMediumCellViewBinding(@NonNull View rootView, @NonNull ImageView background,
      @NonNull View bottomBar, @NonNull ConstraintLayout constraintLayout, @NonNull TextView cta,
      @NonNull ImageView icon, @NonNull TextView subtitle, @NonNull TextView title) {
    this.rootView = rootView;
    this.background = background;
    this.bottomBar = bottomBar;
    this.constraintLayout = constraintLayout;
    this.cta = cta;
    this.icon = icon;
    this.subtitle = subtitle;
    this.title = title;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static TrumpetMessageMediumCellViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The parent is required because the layout is inflated into it, and the parent, not a new
    // view, becomes the root handed to bind.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Passing a parent without an attach flag attaches the inflated children to that parent, so
    // bind finds them as its descendants.
    inflater.inflate(R.layout.trumpet_message_medium_cell_view, parent);
    return bind(parent);
  }

  @NonNull
  public static TrumpetMessageMediumCellViewBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the error below can name the missing view.
    int id;
    // Breaking out of this block skips the return, so the throw below runs only when a lookup came
    // back null. At that point id still holds the id of that lookup.
    missingId: {
      id = R.id.background;
      ImageView background = ViewBindings.findChildViewById(rootView, id);
      if (background == null) {
        break missingId;
      }

      id = R.id.bottomBar;
      View bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.constraintLayout;
      ConstraintLayout constraintLayout = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout == null) {
        break missingId;
      }

      id = R.id.cta;
      TextView cta = ViewBindings.findChildViewById(rootView, id);
      if (cta == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new TrumpetMessageMediumCellViewBinding(rootView, background, bottomBar,
          constraintLayout, cta, icon, subtitle, title);
    }
    // getResourceName turns the numeric id into its resource name for the message. Only the first
    // missing view in lookup order is reported: with background and bottomBar present and cta
    // absent, the message names cta.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
