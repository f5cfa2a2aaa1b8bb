/*
 * Binds the email collection layout's child views to typed fields so callers can reach them
 * without their own lookups. inflate adds the layout into a given parent and then hands that
 * parent to bind. bind looks up each of the 24 required children by id in a fixed order and passes
 * them to the constructor. If any lookup returns null, bind stops at that view and throws with its
 * resource name, so a binding exists only when every field has a view. The root field is the view
 * given to bind, not a child found by id.
 */
package io.torverel.email.collection.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.torverel.email.collection.R;

/**
 * Every field is final and set once in the constructor, so a binding always refers to the views
 * that were present when bind ran.
 */
public final class MmEmailCollectionViewBinding implements ViewBinding {
  /**
   * This view is not looked up by id: it holds whatever view was passed to bind, which after
   * inflate is the parent container rather than a view from the layout.
   */
  @NonNull
  public final View rootView;

  @NonNull
  public final AppCompatImageView closeButton;

  @NonNull
  public final FrameLayout contentContainer;

  @NonNull
  public final AppCompatTextView doNotShowAgainButton;

  @NonNull
  public final ConstraintLayout emailContainer;

  @NonNull
  public final AppCompatAutoCompleteTextView emailEditText;

  @NonNull
  public final AppCompatTextView emailError;

  @NonNull
  public final AppCompatImageView feature1Icon;

  @NonNull
  public final AppCompatTextView feature1Title;

  @NonNull
  public final AppCompatImageView feature2Icon;

  @NonNull
  public final AppCompatTextView feature2Title;

  @NonNull
  public final LinearLayout featuresContainer;

  @NonNull
  public final AppCompatImageView headerArch;

  @NonNull
  public final AppCompatImageView mainImage;

  @NonNull
  public final AppCompatCheckBox optInCheckbox;

  @NonNull
  public final AppCompatTextView skipButton;

  @NonNull
  public final Space spacerEmailContainerOptIn;

  @NonNull
  public final Space spacerFeatures1And2;

  @NonNull
  public final Space spacerFeaturesEmailContainer;

  @NonNull
  public final Space spacerMainImageTitle;

  @NonNull
  public final Space spacerTitleFeatures;

  @NonNull
  public final AppCompatTextView submitButton;

  @NonNull
  public final AppCompatTextView submitButton2;

  @NonNull
  public final AppCompatTextView subtitle;

  @NonNull
  public final AppCompatTextView title;

  /**
   * Stores the references as given without checking them; bind is the path that guarantees each
   * one was found, so calling this directly leaves the non-null contract to the caller.
   */
  public MmEmailCollectionViewBinding(@NonNull View rootView,
      @NonNull AppCompatImageView closeButton, @NonNull FrameLayout contentContainer,
      @NonNull AppCompatTextView doNotShowAgainButton, @NonNull ConstraintLayout emailContainer,
      @NonNull AppCompatAutoCompleteTextView emailEditText, @NonNull AppCompatTextView emailError,
      @NonNull AppCompatImageView feature1Icon, @NonNull AppCompatTextView feature1Title,
      @NonNull AppCompatImageView feature2Icon, @NonNull AppCompatTextView feature2Title,
      @NonNull LinearLayout featuresContainer, @NonNull AppCompatImageView headerArch,
      @NonNull AppCompatImageView mainImage, @NonNull AppCompatCheckBox optInCheckbox,
      @NonNull AppCompatTextView skipButton, @NonNull Space spacerEmailContainerOptIn,
      @NonNull Space spacerFeatures1And2, @NonNull Space spacerFeaturesEmailContainer,
      @NonNull Space spacerMainImageTitle, @NonNull Space spacerTitleFeatures,
      @NonNull AppCompatTextView submitButton, @NonNull AppCompatTextView submitButton2,
      @NonNull AppCompatTextView subtitle, @NonNull AppCompatTextView title) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.contentContainer = contentContainer;
    this.doNotShowAgainButton = doNotShowAgainButton;
    this.emailContainer = emailContainer;
    this.emailEditText = emailEditText;
    this.emailError = emailError;
    this.feature1Icon = feature1Icon;
    this.feature1Title = feature1Title;
    this.feature2Icon = feature2Icon;
    this.feature2Title = feature2Title;
    this.featuresContainer = featuresContainer;
    this.headerArch = headerArch;
    this.mainImage = mainImage;
    this.optInCheckbox = optInCheckbox;
    this.skipButton = skipButton;
    this.spacerEmailContainerOptIn = spacerEmailContainerOptIn;
    this.spacerFeatures1And2 = spacerFeatures1And2;
    this.spacerFeaturesEmailContainer = spacerFeaturesEmailContainer;
    this.spacerMainImageTitle = spacerMainImageTitle;
    this.spacerTitleFeatures = spacerTitleFeatures;
    this.submitButton = submitButton;
    this.submitButton2 = submitButton2;
    this.subtitle = subtitle;
    this.title = title;
  }

  @Override
  @NonNull
  public View getRoot() {
    // After inflate this returns the parent that was passed in, because that parent is what bind
    // received.
    return rootView;
  }

  @NonNull
  public static MmEmailCollectionViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The parent is checked up front because it is both the inflation target and the root handed
    // to bind; a null here would otherwise fail later and less clearly.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the inflated views to parent; its return value is ignored,
    // and the children are then found by searching under parent.
    inflater.inflate(R.layout.mm_email_collection_view, parent);
    return bind(parent);
  }

  @NonNull
  public static MmEmailCollectionViewBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that after a break it still holds the id of the lookup
    // that failed, which the error message below reports.
    int id;
    // Each lookup breaks out of this block on null, skipping the constructor call; control reaches
    // the code after the block only when some required view was absent.
    missingId: {
      id = R.id.close_button;
      // findChildViewById searches the descendants of rootView. The result is cast to the declared
      // type at assignment, so a view with this id but a different class throws ClassCastException
      // instead of taking the missing-id path.
      AppCompatImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.content_container;
      FrameLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.do_not_show_again_button;
      AppCompatTextView doNotShowAgainButton = ViewBindings.findChildViewById(rootView, id);
      if (doNotShowAgainButton == null) {
        break missingId;
      }

      id = R.id.email_container;
      ConstraintLayout emailContainer = ViewBindings.findChildViewById(rootView, id);
      if (emailContainer == null) {
        break missingId;
      }

      id = R.id.email_edit_text;
      AppCompatAutoCompleteTextView emailEditText = ViewBindings.findChildViewById(rootView, id);
      if (emailEditText == null) {
        break missingId;
      }

      id = R.id.email_error;
      // Lookups run in declaration order, so only the first missing view is reported: if both
      // email_error and title were absent, the message would name email_error and title would
      // never be checked.
      AppCompatTextView emailError = ViewBindings.findChildViewById(rootView, id);
      if (emailError == null) {
        break missingId;
      }

      id = R.id.feature_1_icon;
      AppCompatImageView feature1Icon = ViewBindings.findChildViewById(rootView, id);
      if (feature1Icon == null) {
        break missingId;
      }

      id = R.id.feature_1_title;
      AppCompatTextView feature1Title = ViewBindings.findChildViewById(rootView, id);
      if (feature1Title == null) {
        break missingId;
      }

      id = R.id.feature_2_icon;
      AppCompatImageView feature2Icon = ViewBindings.findChildViewById(rootView, id);
      if (feature2Icon == null) {
        break missingId;
      }

      id = R.id.feature_2_title;
      AppCompatTextView feature2Title = ViewBindings.findChildViewById(rootView, id);
      if (feature2Title == null) {
        break missingId;
      }

      id = R.id.features_container;
      LinearLayout featuresContainer = ViewBindings.findChildViewById(rootView, id);
      if (featuresContainer == null) {
        break missingId;
      }

      id = R.id.header_arch;
      AppCompatImageView headerArch = ViewBindings.findChildViewById(rootView, id);
      if (headerArch == null) {
        break missingId;
      }

      id = R.id.main_image;
      AppCompatImageView mainImage = ViewBindings.findChildViewById(rootView, id);
      if (mainImage == null) {
        break missingId;
      }

      id = R.id.opt_in_checkbox;
      AppCompatCheckBox optInCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (optInCheckbox == null) {
        break missingId;
      }

      id = R.id.skip_button;
      AppCompatTextView skipButton = ViewBindings.findChildViewById(rootView, id);
      if (skipButton == null) {
        break missingId;
      }

      // Spacers are required like every other view here; removing one from the layout makes bind
      // throw even though it carries no content.
      id = R.id.spacer_email_container_opt_in;
      Space spacerEmailContainerOptIn = ViewBindings.findChildViewById(rootView, id);
      if (spacerEmailContainerOptIn == null) {
        break missingId;
      }

      id = R.id.spacer_features_1_and_2;
      Space spacerFeatures1And2 = ViewBindings.findChildViewById(rootView, id);
      if (spacerFeatures1And2 == null) {
        break missingId;
      }

      id = R.id.spacer_features_email_container;
      Space spacerFeaturesEmailContainer = ViewBindings.findChildViewById(rootView, id);
      if (spacerFeaturesEmailContainer == null) {
        break missingId;
      }

      id = R.id.spacer_main_image_title;
      Space spacerMainImageTitle = ViewBindings.findChildViewById(rootView, id);
      if (spacerMainImageTitle == null) {
        break missingId;
      }

      id = R.id.spacer_title_features;
      Space spacerTitleFeatures = ViewBindings.findChildViewById(rootView, id);
      if (spacerTitleFeatures == null) {
        break missingId;
      }

      id = R.id.submit_button;
      AppCompatTextView submitButton = ViewBindings.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      id = R.id.submit_button2;
      AppCompatTextView submitButton2 = ViewBindings.findChildViewById(rootView, id);
      if (submitButton2 == null) {
        break missingId;
      }

      id = R.id.subtitle;
      AppCompatTextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.title;
      AppCompatTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Reached only when all 24 lookups returned non-null views.
      return new MmEmailCollectionViewBinding(rootView, closeButton, contentContainer,
          doNotShowAgainButton, emailContainer, emailEditText, emailError, feature1Icon,
          feature1Title, feature2Icon, feature2Title, featuresContainer, headerArch, mainImage,
          optInCheckbox, skipButton, spacerEmailContainerOptIn, spacerFeatures1And2,
          spacerFeaturesEmailContainer, spacerMainImageTitle, spacerTitleFeatures, submitButton,
          submitButton2, subtitle, title);
    }
    // Turns the numeric id left in id into its resource name, of the form package:type/entry, so
    // the message names the view rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception carries the missing view's name, so a layout that lost a required id fails at
    // bind time instead of at the first use of the field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
