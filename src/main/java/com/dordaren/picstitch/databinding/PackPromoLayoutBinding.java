/*
 * Binds the views of the pack_promo_layout resource to typed fields so callers can reach them
 * without repeated lookups. Both inflate overloads build the view tree and hand its root to bind.
 * bind looks up the five required children in a fixed order and builds the holder. The first
 * absent child stops the lookup with a NullPointerException naming that ID. The root must be a
 * LinearLayout, because bind casts it.
 */
package com.dordaren.picstitch.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.dordaren.picstitch.R;

public final class PackPromoLayoutBinding implements ViewBinding {
  /**
   * Root of the inflated tree, returned by getRoot; callers reach the children through the public
   * fields below.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button packPromoDone;

  @NonNull
  public final ListView packPromoList;

  @NonNull
  public final ViewPager packPromoSplashpager;

  @NonNull
  public final ProgressBar progressbar;

  @NonNull
  public final RelativeLayout relativeContainer;

  private PackPromoLayoutBinding(@NonNull LinearLayout rootView, @NonNull Button packPromoDone,
      @NonNull ListView packPromoList, @NonNull ViewPager packPromoSplashpager,
      @NonNull ProgressBar progressbar, @NonNull RelativeLayout relativeContainer) {
    this.rootView = rootView;
    this.packPromoDone = packPromoDone;
    this.packPromoList = packPromoList;
    this.packPromoSplashpager = packPromoSplashpager;
    this.progressbar = progressbar;
    this.relativeContainer = relativeContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PackPromoLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout parameters from a container and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PackPromoLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater use parent to build the root's layout parameters
    // without attaching it. Attaching happens separately below, and it throws if attachToParent is
    // true while parent is null.
    View root = inflater.inflate(R.layout.pack_promo_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PackPromoLayoutBinding bind(@NonNull View rootView) {
    // A missing child view breaks out so its resource name can be reported.
    int id;
    // id is set before each lookup, so when the block is left it holds the ID that failed. For
    // example, if the done button is found but the list is not, the message names pack_promo_list.
    missingId: {
      id = R.id.pack_promo_done;
      Button packPromoDone = ViewBindings.findChildViewById(rootView, id);
      if (packPromoDone == null) {
        break missingId;
      }

      id = R.id.pack_promo_list;
      ListView packPromoList = ViewBindings.findChildViewById(rootView, id);
      if (packPromoList == null) {
        break missingId;
      }

      id = R.id.pack_promo_splashpager;
      ViewPager packPromoSplashpager = ViewBindings.findChildViewById(rootView, id);
      if (packPromoSplashpager == null) {
        break missingId;
      }

      id = R.id.progressbar;
      ProgressBar progressbar = ViewBindings.findChildViewById(rootView, id);
      if (progressbar == null) {
        break missingId;
      }

      id = R.id.relative_container;
      RelativeLayout relativeContainer = ViewBindings.findChildViewById(rootView, id);
      if (relativeContainer == null) {
        break missingId;
      }

      // Reached only when all five lookups succeed. The cast throws ClassCastException if the root
      // is not a LinearLayout.
      return new PackPromoLayoutBinding((LinearLayout) rootView, packPromoDone, packPromoList,
          packPromoSplashpager, progressbar, relativeContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
