/*
 * Wraps the frames_pack_dialog_tab10 layout as a ViewBinding with the same seven fields, IDs,
 * types and LinearLayout root as FramesPackDialogBinding; only the inflated layout resource
 * differs. inflate creates the tree from that resource and passes it to bind. bind checks the IDs
 * in the same order and either builds the instance or throws, naming the first missing ID.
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

public final class FramesPackDialogTab10Binding implements ViewBinding {
  /**
   * The root cast in bind fixes this as LinearLayout, so this layout's top element must be a
   * LinearLayout too.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView cancelTextView;

  @NonNull
  public final Button framesPackInstall;

  @NonNull
  public final Button framesPackPrice;

  @NonNull
  public final TextView framesPackTitle;

  @NonNull
  public final ImageView packImage;

  @NonNull
  public final TextView textView;

  @NonNull
  public final TextView textView2;

  private FramesPackDialogTab10Binding(@NonNull LinearLayout rootView,
      @NonNull TextView cancelTextView, @NonNull Button framesPackInstall,
      @NonNull Button framesPackPrice, @NonNull TextView framesPackTitle,
      @NonNull ImageView packImage, @NonNull TextView textView, @NonNull TextView textView2) {
    this.rootView = rootView;
    this.cancelTextView = cancelTextView;
    this.framesPackInstall = framesPackInstall;
    this.framesPackPrice = framesPackPrice;
    this.framesPackTitle = framesPackTitle;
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
  public static FramesPackDialogTab10Binding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, so the caller adds getRoot() to a container
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FramesPackDialogTab10Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // This resource name is the only thing that sets this binding apart from
    // FramesPackDialogBinding. Attaching is done below by addView, which throws when
    // attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.frames_pack_dialog_tab10, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FramesPackDialogTab10Binding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the same order as in FramesPackDialogBinding, so a view absent from both
    // layouts produces the same ID in the error.
    missingId: {
      id = R.id.cancelTextView;
      TextView cancelTextView = ViewBindings.findChildViewById(rootView, id);
      if (cancelTextView == null) {
        break missingId;
      }

      id = R.id.framesPackInstall;
      Button framesPackInstall = ViewBindings.findChildViewById(rootView, id);
      if (framesPackInstall == null) {
        break missingId;
      }

      id = R.id.framesPackPrice;
      // The price view must be a Button in this layout as well; a plain TextView here passes the
      // null check only to fail on the implicit cast.
      Button framesPackPrice = ViewBindings.findChildViewById(rootView, id);
      if (framesPackPrice == null) {
        break missingId;
      }

      id = R.id.framesPackTitle;
      TextView framesPackTitle = ViewBindings.findChildViewById(rootView, id);
      if (framesPackTitle == null) {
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

      // Returned only when every lookup has found its view; the root cast fails if the tab10
      // layout's root is not a LinearLayout.
      return new FramesPackDialogTab10Binding((LinearLayout) rootView, cancelTextView,
          framesPackInstall, framesPackPrice, framesPackTitle, packImage, textView, textView2);
    }
    // id still holds the failing ID because every break skips the remaining assignments; the name
    // is resolved through the root view's Resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
