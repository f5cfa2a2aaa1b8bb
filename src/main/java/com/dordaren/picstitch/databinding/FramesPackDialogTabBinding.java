/*
 * Gives typed access to the views of the frames_pack_dialog_tab layout: a LinearLayout root
 * holding four text views, two buttons and one image view. Both inflate overloads end in bind,
 * which looks up every child by id in a fixed order. It builds the binding only when all seven are
 * found; otherwise it throws, naming the first one absent. An instance holds only these final view
 * references and keeps no other state.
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

public final class FramesPackDialogTabBinding implements ViewBinding {
  /**
   * Root of the inflated tree, cast from the view handed to bind and returned unchanged by
   * getRoot.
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

  private FramesPackDialogTabBinding(@NonNull LinearLayout rootView,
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
  public static FramesPackDialogTabBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no container, so the root gets no layout params from a parent and is left
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FramesPackDialogTabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so that layout params are generated for it. Attaching is done
    // separately below, so bind always receives the layout's own root rather than the parent it
    // was added to.
    View root = inflater.inflate(R.layout.frames_pack_dialog_tab, parent, false);
    // A true attachToParent needs a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FramesPackDialogTabBinding bind(@NonNull View rootView) {
    // A missing required child is reported by its resource name.
    int id;
    // Each step stores its id before searching, so a break leaves id holding the first child not
    // found. For example, if framesPackInstall is absent, id equals R.id.framesPackInstall and the
    // five later children are never looked up.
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

      // The root must be a LinearLayout; any other root type fails this cast with
      // ClassCastException.
      return new FramesPackDialogTabBinding((LinearLayout) rootView, cancelTextView,
          framesPackInstall, framesPackPrice, framesPackTitle, packImage, textView, textView2);
    }
    // getResourceName gives the full package:type/entry form, which is what appears in the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
