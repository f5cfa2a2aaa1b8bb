/*
 * Binds the borders_pack_dialog_tab10 layout, a LinearLayout root with install and price buttons,
 * a title, a cancel text, an image and two more text views. Either inflate overload inflates the
 * layout and passes the root to bind, and callers may also call bind directly on a root they
 * inflated themselves. bind resolves each child by ID and builds the instance only when every
 * lookup succeeds, so the public fields are never null afterwards. The first child that cannot be
 * found ends binding with a NullPointerException naming its ID.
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

public final class BordersPackDialogTab10Binding implements ViewBinding {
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

  private BordersPackDialogTab10Binding(@NonNull LinearLayout rootView,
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
  public static BordersPackDialogTab10Binding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and without attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BordersPackDialogTab10Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here even when the caller wants attaching, because the addView call
    // below does that step.
    View root = inflater.inflate(R.layout.borders_pack_dialog_tab10, parent, false);
    if (attachToParent) {
      // This runs only when attachToParent is true, and parent must then be non-null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BordersPackDialogTab10Binding bind(@NonNull View rootView) {
    int id;
    // Breaking out of this block skips the constructor call and lands on the error path, with id
    // naming the lookup that failed.
    missingId: {
      // Lookups run in field order, so when several views are absent the error names the earliest
      // one, here bordersPackInstall.
      id = R.id.bordersPackInstall;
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

      // The cast requires the layout's root to be a LinearLayout, otherwise a ClassCastException
      // is thrown here.
      return new BordersPackDialogTab10Binding((LinearLayout) rootView, bordersPackInstall,
          bordersPackPrice, bordersPackTitle, cancelTextView, packImage, textView, textView2);
    }
    // The numeric ID is turned back into its resource name so the exception text identifies which
    // view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
