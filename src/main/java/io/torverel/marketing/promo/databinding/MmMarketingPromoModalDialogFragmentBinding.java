/*
 * Gives typed access to the ten named children of a layout whose root is a LinearLayout: a button
 * row, close and header images, header, title and subtitle texts, and two frame buttons, each with
 * its own text view. inflate builds the tree from mm_marketing_promo_modal_dialog_fragment and
 * hands the root to bind. bind finds each child by ID in a fixed order and creates the holder only
 * when every lookup succeeds. Otherwise it throws a NullPointerException that names the first ID
 * not found in that order.
 */
package io.torverel.marketing.promo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import io.torverel.marketing.promo.R;

public final class MmMarketingPromoModalDialogFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout buttonsContainer;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final ImageView headerImage;

  @NonNull
  public final TextView headerTitleText;

  /**
   * This is the clickable frame. Its label is the separate leftButtonText view, so the text and
   * the frame are styled through different fields.
   */
  @NonNull
  public final FrameLayout leftButton;

  @NonNull
  public final TextView leftButtonText;

  /**
   * This mirrors leftButton: the frame here, with its label held in rightButtonText.
   */
  @NonNull
  public final FrameLayout rightButton;

  @NonNull
  public final TextView rightButtonText;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView titleText;

  private MmMarketingPromoModalDialogFragmentBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout buttonsContainer, @NonNull ImageView closeButton, @NonNull ImageView headerImage, @NonNull TextView headerTitleText, @NonNull FrameLayout leftButton, @NonNull TextView leftButtonText, @NonNull FrameLayout rightButton, @NonNull TextView rightButtonText, @NonNull TextView subtitleText, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.buttonsContainer = buttonsContainer;
    this.closeButton = closeButton;
    this.headerImage = headerImage;
    this.headerTitleText = headerTitleText;
    this.leftButton = leftButton;
    this.leftButtonText = leftButtonText;
    this.rightButton = rightButton;
    this.rightButtonText = rightButtonText;
    this.subtitleText = subtitleText;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MmMarketingPromoModalDialogFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MmMarketingPromoModalDialogFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only for layout params. The attach step is done below, and only when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.mm_marketing_promo_modal_dialog_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MmMarketingPromoModalDialogFragmentBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this block with id set to the ID being searched. If several
    // children are absent, the error therefore names the earliest in this order; for example, with
    // both close_button and title_text absent, it names close_button.
    missingId: {
      id = R.id.buttons_container;
      LinearLayout buttonsContainer = ViewBindings.findChildViewById(rootView, id);
      if (buttonsContainer == null) {
        break missingId;
      }

      id = R.id.close_button;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.header_image;
      ImageView headerImage = ViewBindings.findChildViewById(rootView, id);
      if (headerImage == null) {
        break missingId;
      }

      id = R.id.header_title_text;
      TextView headerTitleText = ViewBindings.findChildViewById(rootView, id);
      if (headerTitleText == null) {
        break missingId;
      }

      id = R.id.left_button;
      FrameLayout leftButton = ViewBindings.findChildViewById(rootView, id);
      if (leftButton == null) {
        break missingId;
      }

      id = R.id.left_button_text;
      TextView leftButtonText = ViewBindings.findChildViewById(rootView, id);
      if (leftButtonText == null) {
        break missingId;
      }

      id = R.id.right_button;
      FrameLayout rightButton = ViewBindings.findChildViewById(rootView, id);
      if (rightButton == null) {
        break missingId;
      }

      id = R.id.right_button_text;
      TextView rightButtonText = ViewBindings.findChildViewById(rootView, id);
      if (rightButtonText == null) {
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

      // The root must itself be a LinearLayout. Another root type fails on this cast with
      // ClassCastException rather than with the missing-ID message.
      return new MmMarketingPromoModalDialogFragmentBinding((LinearLayout) rootView, buttonsContainer, closeButton, headerImage, headerTitleText, leftButton, leftButtonText, rightButton, rightButtonText, subtitleText, titleText);
    }
    // This line is reached only through a break. getResourceName turns the failed ID into its
    // resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
