/*
 * Gives typed access to the three children of a layout whose root is a LinearLayout: an image view
 * and two text views. inflate builds the view tree from mm_marketing_promo_feature and passes the
 * root to bind. bind looks up each child by ID in a fixed order and builds the holder only when
 * all three are found. If any lookup fails, it throws and names the first ID that was not found.
 */
package io.torverel.marketing.promo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import io.torverel.marketing.promo.R;

public final class MmMarketingPromoFeatureBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView titleText;

  private MmMarketingPromoFeatureBinding(@NonNull LinearLayout rootView, @NonNull ImageView imageView, @NonNull TextView subtitleText, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.subtitleText = subtitleText;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MmMarketingPromoFeatureBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MmMarketingPromoFeatureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated with attachToParent false, so the parent only supplies layout params.
    // The view is then added to the parent by hand, and only when the caller asks for it.
    View root = inflater.inflate(R.layout.mm_marketing_promo_feature, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MmMarketingPromoFeatureBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block lets a failed lookup jump out while id still holds the ID that failed, so
    // the message below can name it. A full pass returns from inside the block and never reaches
    // the throw.
    missingId: {
      id = R.id.image_view;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.subtitle_text;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The cast requires the view given to bind to be a LinearLayout. Any other root type fails
      // here with ClassCastException instead of taking the missing-ID path.
      return new MmMarketingPromoFeatureBinding((LinearLayout) rootView, imageView, subtitleText, titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
