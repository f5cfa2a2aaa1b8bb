/*
 * Wraps the activity_export layout so its views can be reached through typed final fields instead
 * of repeated id lookups. A caller gets an instance from inflate, which inflates the layout and
 * may add it to a parent, or from bind, which takes a tree that is already inflated. inflate
 * always ends by calling bind. bind looks up fourteen child views by id in a fixed order and stops
 * at the first one not found, throwing with that id's resource name, so a returned instance has
 * every field set.
 */
package com.dordaren.picstitch.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dordaren.picstitch.R;
import com.torverel.trumpet.ui.carousel.TrumpetCarouselView;
import com.wefika.flowlayout.FlowLayout;

/**
 * Holds one reference per view plus the root. The fields are final and set once by the private
 * constructor, so the binding always reflects the tree that was passed to bind.
 */
public final class ActivityExportBinding implements ViewBinding {
@NonNull
private final LinearLayout rootView;

@NonNull
public final FrameLayout bannerAdPlaceholder;

@NonNull
public final Button exportCancelButton;

@NonNull
public final FlowLayout exportDestinationsContainer;

@NonNull
public final Button exportNewButton;

@NonNull
public final TextView exportViewLabel;

/**
 * Refers to the same LinearLayout object as rootView, since bind fills it by casting the root
 * rather than by a lookup.
 */
@NonNull
public final LinearLayout exporterLayout;

@NonNull
public final ImageView previewImage;

@NonNull
public final LinearLayout removeWatermarkButton;

@NonNull
public final TextView removeWatermarkButtonTitle;

@NonNull
public final LinearLayout saveToPhotosButton;

@NonNull
public final TextView saveToPhotosButtonTitle;

@NonNull
public final ScrollView scrollView;

@NonNull
public final TextView shareSectionTitle;

@NonNull
public final TrumpetCarouselView trumpetCarousel;

@NonNull
public final FrameLayout trumpetCarouselContainer;

/**
 * Private, so instances come only from bind, which has already checked every argument for null.
 * The constructor itself only stores them.
 */
private ActivityExportBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout bannerAdPlaceholder,
    @NonNull Button exportCancelButton, @NonNull FlowLayout exportDestinationsContainer,
    @NonNull Button exportNewButton, @NonNull TextView exportViewLabel,
    @NonNull LinearLayout exporterLayout, @NonNull ImageView previewImage,
    @NonNull LinearLayout removeWatermarkButton, @NonNull TextView removeWatermarkButtonTitle,
    @NonNull LinearLayout saveToPhotosButton, @NonNull TextView saveToPhotosButtonTitle,
    @NonNull ScrollView scrollView, @NonNull TextView shareSectionTitle,
    @NonNull TrumpetCarouselView trumpetCarousel,
    @NonNull FrameLayout trumpetCarouselContainer) {
  this.rootView = rootView;
  this.bannerAdPlaceholder = bannerAdPlaceholder;
  this.exportCancelButton = exportCancelButton;
  this.exportDestinationsContainer = exportDestinationsContainer;
  this.exportNewButton = exportNewButton;
  this.exportViewLabel = exportViewLabel;
  this.exporterLayout = exporterLayout;
  this.previewImage = previewImage;
  this.removeWatermarkButton = removeWatermarkButton;
  this.removeWatermarkButtonTitle = removeWatermarkButtonTitle;
  this.saveToPhotosButton = saveToPhotosButton;
  this.saveToPhotosButtonTitle = saveToPhotosButtonTitle;
  this.scrollView = scrollView;
  this.shareSectionTitle = shareSectionTitle;
  this.trumpetCarousel = trumpetCarousel;
  this.trumpetCarouselContainer = trumpetCarouselContainer;
}

/**
 * Returns the LinearLayout at the top of the inflated tree, the same object bind received.
 */
@Override
@NonNull
public LinearLayout getRoot() {
  return rootView;
}

/**
 * Inflates with no parent and without attaching, so the root's layout parameters from XML are not
 * resolved against any container.
 */
@NonNull
public static ActivityExportBinding inflate(@NonNull LayoutInflater inflater) {
  return inflate(inflater, null, false);
}

@NonNull
public static ActivityExportBinding inflate(@NonNull LayoutInflater inflater,
    @Nullable ViewGroup parent, boolean attachToParent) {
  // The parent is passed only so the inflater can build layout parameters for the root. Attaching
  // is left to the next step: with attachToRoot set to true, inflate would return the parent, and
  // bind would then receive the wrong view.
  View root = inflater.inflate(R.layout.activity_export, parent, false);
  // When attachToParent is true, parent must not be null, because addView is called on it
  // directly.
  if (attachToParent) {
    parent.addView(root);
  }
  return bind(root);
}

@NonNull
public static ActivityExportBinding bind(@NonNull View rootView) {
  // On the first missing view, leave the block with its id and report it below.
  int id;
  // Each lookup stores its id before searching, so when a break leaves this block, id still names
  // the view that was not found. For example, if previewImage is missing, id holds
  // R.id.previewImage and the message below names it.
  missingId: {
    id = R.id.banner_ad_placeholder;
    FrameLayout bannerAdPlaceholder = ViewBindings.findChildViewById(rootView, id);
    if (bannerAdPlaceholder == null) {
      break missingId;
    }

    id = R.id.exportCancelButton;
    Button exportCancelButton = ViewBindings.findChildViewById(rootView, id);
    if (exportCancelButton == null) {
      break missingId;
    }

    id = R.id.exportDestinationsContainer;
    FlowLayout exportDestinationsContainer = ViewBindings.findChildViewById(rootView, id);
    if (exportDestinationsContainer == null) {
      break missingId;
    }

    id = R.id.exportNewButton;
    Button exportNewButton = ViewBindings.findChildViewById(rootView, id);
    if (exportNewButton == null) {
      break missingId;
    }

    id = R.id.exportViewLabel;
    TextView exportViewLabel = ViewBindings.findChildViewById(rootView, id);
    if (exportViewLabel == null) {
      break missingId;
    }

    // findChildViewById searches only below the root, so the root's own view is taken from
    // rootView by a cast with no null check. A root that is not a LinearLayout fails here with
    // ClassCastException.
    LinearLayout exporterLayout = (LinearLayout) rootView;

    id = R.id.previewImage;
    ImageView previewImage = ViewBindings.findChildViewById(rootView, id);
    if (previewImage == null) {
      break missingId;
    }

    id = R.id.removeWatermarkButton;
    LinearLayout removeWatermarkButton = ViewBindings.findChildViewById(rootView, id);
    if (removeWatermarkButton == null) {
      break missingId;
    }

    id = R.id.removeWatermarkButtonTitle;
    TextView removeWatermarkButtonTitle = ViewBindings.findChildViewById(rootView, id);
    if (removeWatermarkButtonTitle == null) {
      break missingId;
    }

    id = R.id.saveToPhotosButton;
    LinearLayout saveToPhotosButton = ViewBindings.findChildViewById(rootView, id);
    if (saveToPhotosButton == null) {
      break missingId;
    }

    id = R.id.saveToPhotosButtonTitle;
    TextView saveToPhotosButtonTitle = ViewBindings.findChildViewById(rootView, id);
    if (saveToPhotosButtonTitle == null) {
      break missingId;
    }

    id = R.id.scrollView;
    ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
    if (scrollView == null) {
      break missingId;
    }

    id = R.id.shareSectionTitle;
    TextView shareSectionTitle = ViewBindings.findChildViewById(rootView, id);
    if (shareSectionTitle == null) {
      break missingId;
    }

    id = R.id.trumpetCarousel;
    TrumpetCarouselView trumpetCarousel = ViewBindings.findChildViewById(rootView, id);
    if (trumpetCarousel == null) {
      break missingId;
    }

    id = R.id.trumpetCarouselContainer;
    FrameLayout trumpetCarouselContainer = ViewBindings.findChildViewById(rootView, id);
    if (trumpetCarouselContainer == null) {
      break missingId;
    }

    // Reached only when all fourteen lookups found their views.
    return new ActivityExportBinding((LinearLayout) rootView, bannerAdPlaceholder,
        exportCancelButton, exportDestinationsContainer, exportNewButton, exportViewLabel,
        exporterLayout, previewImage, removeWatermarkButton, removeWatermarkButtonTitle,
        saveToPhotosButton, saveToPhotosButtonTitle, scrollView, shareSectionTitle,
        trumpetCarousel, trumpetCarouselContainer);
  }
  // Turns the numeric id into its full resource name, with package, type and entry, so the error
  // message is readable.
  String missingId = rootView.getResources().getResourceName(id);
  throw new NullPointerException("Missing required view with ID: ".concat(missingId));
}
}
