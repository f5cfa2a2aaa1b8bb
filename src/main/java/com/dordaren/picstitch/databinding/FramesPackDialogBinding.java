/*
 * Wraps the frames_pack_dialog layout as a ViewBinding: a LinearLayout root with a cancel
 * TextView, install and price Buttons, a title, a pack image and two further TextViews. The
 * inflate overloads create the tree and delegate to bind. bind checks each of the seven IDs in
 * order and either builds the instance or throws, naming the first ID that is missing.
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

public final class FramesPackDialogBinding implements ViewBinding {
  /**
   * Held as LinearLayout, matching the cast in bind; getRoot returns this narrower type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView cancelTextView;

  /**
   * Both install and price are Buttons, so each ID must resolve to a Button or subclass, or the
   * typed assignment in bind throws ClassCastException.
   */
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

  private FramesPackDialogBinding(@NonNull LinearLayout rootView,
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
  public static FramesPackDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to passing no parent and false, so the returned root is detached and has no
    // layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FramesPackDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is always off during inflation so that root is the layout's top view, which bind
    // requires. A true attachToParent then adds it explicitly and needs a non-null parent.
    View root = inflater.inflate(R.layout.frames_pack_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FramesPackDialogBinding bind(@NonNull View rootView) {
    int id;
    // Each missing view breaks out of this block; because id is overwritten before every lookup,
    // it ends up holding the ID that failed.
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

      // The IDs textView and textView2 are separate entries, so both must be present; having only
      // one still fails at the other.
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

      // Needs all seven views found and a LinearLayout root; anything else ends in
      // ClassCastException from this cast.
      return new FramesPackDialogBinding((LinearLayout) rootView, cancelTextView, framesPackInstall,
          framesPackPrice, framesPackTitle, packImage, textView, textView2);
    }
    // For example, if cancelTextView is missing, the first check fails, id is still the
    // cancelTextView ID, and its full resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
