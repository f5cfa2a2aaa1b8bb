/*
 * Binds the borders_pack_dialog_tab layout: a LinearLayout root holding two buttons, a title, a
 * cancel text, an image and two plain text views. The inflate overloads inflate the layout,
 * optionally add it to a parent, and delegate to bind. bind resolves the seven children by ID one
 * after another and stores them in final fields through the private constructor. Binding either
 * returns an instance with every view present or throws, naming the first view that is missing.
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

public final class BordersPackDialogTabBinding implements ViewBinding {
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

  private BordersPackDialogTabBinding(@NonNull LinearLayout rootView,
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
  public static BordersPackDialogTabBinding inflate(@NonNull LayoutInflater inflater) {
    // The root is inflated detached and without parent layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BordersPackDialogTabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Supplying parent here affects only the generated layout parameters; the view is attached
    // solely by the explicit addView call that follows.
    View root = inflater.inflate(R.layout.borders_pack_dialog_tab, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BordersPackDialogTabBinding bind(@NonNull View rootView) {
    // Declared outside the block so that it still holds the last attempted ID when control leaves
    // the block early.
    int id;
    missingId: {
      id = R.id.bordersPackInstall;
      // The lookup searches beneath the root, and a null result means the layout has no view with
      // this ID.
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

      // If textView2 is the only absent view, all six earlier lookups pass and the error names
      // textView2.
      id = R.id.textView2;
      TextView textView2 = ViewBindings.findChildViewById(rootView, id);
      if (textView2 == null) {
        break missingId;
      }

      // The cast assumes a LinearLayout root, and a root of any other class raises a
      // ClassCastException.
      return new BordersPackDialogTabBinding((LinearLayout) rootView, bordersPackInstall,
          bordersPackPrice, bordersPackTitle, cancelTextView, packImage, textView, textView2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The exception message joins the fixed prefix with the resource name of the missing ID.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
