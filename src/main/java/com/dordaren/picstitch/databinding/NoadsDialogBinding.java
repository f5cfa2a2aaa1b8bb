/*
 * Gives typed access to the views of noads_dialog: a LinearLayout root holding three text views
 * and two buttons. Both inflate overloads end in bind, which looks up the five children by id in a
 * fixed order. It returns a binding only when all are present, and otherwise throws, naming the
 * first missing id. The instance keeps only these final view references.
 */
package com.dordaren.picstitch.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dordaren.picstitch.R;

public final class NoadsDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView noAdsCancel;

  /**
   * Button found through R.id.noAdsInstall; removeAdsPrice below is a separate Button with its own
   * id.
   */
  @NonNull
  public final Button noAdsInstall;

  @NonNull
  public final Button removeAdsPrice;

  @NonNull
  public final TextView removeAdsTitle;

  @NonNull
  public final TextView textView2;

  private NoadsDialogBinding(@NonNull LinearLayout rootView, @NonNull TextView noAdsCancel,
      @NonNull Button noAdsInstall, @NonNull Button removeAdsPrice,
      @NonNull TextView removeAdsTitle, @NonNull TextView textView2) {
    this.rootView = rootView;
    this.noAdsCancel = noAdsCancel;
    this.noAdsInstall = noAdsInstall;
    this.removeAdsPrice = removeAdsPrice;
    this.removeAdsTitle = removeAdsTitle;
    this.textView2 = textView2;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NoadsDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is detached and gets no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NoadsDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not passed on to inflate; the addView that follows is the only attaching
    // step.
    View root = inflater.inflate(R.layout.noads_dialog, parent, false);
    // Requires a non-null parent when true, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NoadsDialogBinding bind(@NonNull View rootView) {
    // A missing required child is reported by its resource name.
    int id;
    // Lookups run noAdsCancel, noAdsInstall, removeAdsPrice, removeAdsTitle, textView2, and each
    // sets id first. If removeAdsPrice is missing, the block is left with id equal to
    // R.id.removeAdsPrice, and the last two children are never searched for.
    missingId: {
      id = R.id.noAdsCancel;
      TextView noAdsCancel = ViewBindings.findChildViewById(rootView, id);
      if (noAdsCancel == null) {
        break missingId;
      }

      id = R.id.noAdsInstall;
      Button noAdsInstall = ViewBindings.findChildViewById(rootView, id);
      if (noAdsInstall == null) {
        break missingId;
      }

      id = R.id.removeAdsPrice;
      Button removeAdsPrice = ViewBindings.findChildViewById(rootView, id);
      if (removeAdsPrice == null) {
        break missingId;
      }

      id = R.id.removeAdsTitle;
      TextView removeAdsTitle = ViewBindings.findChildViewById(rootView, id);
      if (removeAdsTitle == null) {
        break missingId;
      }

      id = R.id.textView2;
      TextView textView2 = ViewBindings.findChildViewById(rootView, id);
      if (textView2 == null) {
        break missingId;
      }

      // The root must be a LinearLayout; another root type throws ClassCastException even after
      // all five children were found.
      return new NoadsDialogBinding((LinearLayout) rootView, noAdsCancel, noAdsInstall,
          removeAdsPrice, removeAdsTitle, textView2);
    }
    // The message uses the full package:type/entry resource name of the id that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
