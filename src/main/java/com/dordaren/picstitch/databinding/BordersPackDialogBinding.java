/*
 * Binds the borders_pack_dialog layout, whose LinearLayout root holds two buttons, an image and
 * four text views. Both inflate overloads end in bind, and bind also accepts a root that was
 * inflated elsewhere. bind looks up each required child by ID in declaration order and hands all
 * of them to the private constructor, so a returned instance has every view field set. If any
 * child is absent, binding fails with an exception rather than returning a partial object.
 */
package com.dordaren.picstitch.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dordaren.picstitch.R;

public final class BordersPackDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button bordersPackInstall;

  @NonNull
  public final Button bordersPackPrice;

  @NonNull
  public final TextView bordersPackTitle;

  @NonNull
  public final TextView cancelTextView;

  @NonNull
  public final ImageView packImage;

  @NonNull
  public final TextView textView;

  @NonNull
  public final TextView textView2;

  private BordersPackDialogBinding(@NonNull LinearLayout rootView,
      @NonNull Button bordersPackInstall, @NonNull Button bordersPackPrice,
      @NonNull TextView bordersPackTitle, @NonNull TextView cancelTextView,
      @NonNull ImageView packImage, @NonNull TextView textView, @NonNull TextView textView2) {
    this.rootView = rootView;
    this.bordersPackInstall = bordersPackInstall;
    this.bordersPackPrice = bordersPackPrice;
    this.bordersPackTitle = bordersPackTitle;
    this.cancelTextView = cancelTextView;
    this.packImage = packImage;
    this.textView = textView;
    this.textView2 = textView2;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BordersPackDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the root gets no container layout parameters and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BordersPackDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build matching layout parameters, and
    // attaching is done by hand below, so a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.borders_pack_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BordersPackDialogBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets any failed lookup jump straight to the error path while id still
    // holds the ID just tried.
    missingId: {
      id = R.id.bordersPackInstall;
      // The found view is cast to the declared variable type, so a view with this ID but another
      // class fails here with a ClassCastException.
      Button bordersPackInstall = ViewBindings.findChildViewById(rootView, id);
      if (bordersPackInstall == null) {
        break missingId;
      }

      id = R.id.bordersPackPrice;
      Button bordersPackPrice = ViewBindings.findChildViewById(rootView, id);
      if (bordersPackPrice == null) {
        break missingId;
      }

      id = R.id.bordersPackTitle;
      TextView bordersPackTitle = ViewBindings.findChildViewById(rootView, id);
      if (bordersPackTitle == null) {
        break missingId;
      }

      id = R.id.cancelTextView;
      TextView cancelTextView = ViewBindings.findChildViewById(rootView, id);
      if (cancelTextView == null) {
        break missingId;
      }

      id = R.id.packImage;
      ImageView packImage = ViewBindings.findChildViewById(rootView, id);
      if (packImage == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.textView2;
      TextView textView2 = ViewBindings.findChildViewById(rootView, id);
      if (textView2 == null) {
        break missingId;
      }

      // Reached only after all seven lookups have succeeded.
      return new BordersPackDialogBinding((LinearLayout) rootView, bordersPackInstall,
          bordersPackPrice, bordersPackTitle, cancelTextView, packImage, textView, textView2);
    }
    // If packImage is absent, the first four lookups pass, id stays at R.id.packImage, and the
    // message names that ID in the resource's package:id/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
