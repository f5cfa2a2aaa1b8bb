/*
 * Gives typed access to the views of get_layout_for_free_dialog: a LinearLayout root with three
 * text views, one button and a FrameLayout. Both inflate overloads end in bind, which resolves the
 * five children in a fixed order. It either returns a binding holding all of them or throws,
 * naming the first one absent. Nothing is stored beyond these final view references.
 */
package com.dordaren.picstitch.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dordaren.picstitch.R;

public final class GetLayoutForFreeDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView closeTextView;

  @NonNull
  public final Button getFreeButton;

  /**
   * Child FrameLayout found through R.id.layout; unlike the root, it is searched for rather than
   * cast.
   */
  @NonNull
  public final FrameLayout layout;

  @NonNull
  public final TextView textView;

  @NonNull
  public final TextView textView2;

  private GetLayoutForFreeDialogBinding(@NonNull LinearLayout rootView,
      @NonNull TextView closeTextView, @NonNull Button getFreeButton, @NonNull FrameLayout layout,
      @NonNull TextView textView, @NonNull TextView textView2) {
    this.rootView = rootView;
    this.closeTextView = closeTextView;
    this.getFreeButton = getFreeButton;
    this.layout = layout;
    this.textView = textView;
    this.textView2 = textView2;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GetLayoutForFreeDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with attachToParent false means the root is neither given container layout
    // params nor added anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GetLayoutForFreeDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here. The optional addView that follows does that, so bind is
    // handed the inflated root itself.
    View root = inflater.inflate(R.layout.get_layout_for_free_dialog, parent, false);
    // If attachToParent is true, parent must not be null, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GetLayoutForFreeDialogBinding bind(@NonNull View rootView) {
    // A missing required child is reported by its resource name.
    int id;
    // The checks run closeTextView, getFreeButton, layout, textView, textView2. If getFreeButton
    // and textView were both absent, id would still equal R.id.getFreeButton when the block is
    // left, so only that one is reported.
    missingId: {
      id = R.id.closeTextView;
      TextView closeTextView = ViewBindings.findChildViewById(rootView, id);
      if (closeTextView == null) {
        break missingId;
      }

      id = R.id.getFreeButton;
      Button getFreeButton = ViewBindings.findChildViewById(rootView, id);
      if (getFreeButton == null) {
        break missingId;
      }

      id = R.id.layout;
      FrameLayout layout = ViewBindings.findChildViewById(rootView, id);
      if (layout == null) {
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

      // A root that is not a LinearLayout fails this cast with ClassCastException, even when every
      // child was found.
      return new GetLayoutForFreeDialogBinding((LinearLayout) rootView, closeTextView, getFreeButton,
          layout, textView, textView2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
