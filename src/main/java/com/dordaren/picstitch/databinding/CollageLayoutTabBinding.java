/*
 * Holds typed references to the views of the collage_layout_tab layout, so callers can reach them
 * without their own lookups. Either inflate overload produces the root view and hands it to bind.
 * bind looks up each required child by resource ID in a fixed order and builds the instance only
 * when every lookup succeeds. The first missing ID ends the search with a NullPointerException
 * that names it. The root must be a RelativeLayout, because it is cast to that type and stored as
 * both rootView and collageActivityLayoutTab. All fields are final and set once in the private
 * constructor, so a binding never changes which views it points to.
 */
package com.dordaren.picstitch.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dordaren.picstitch.R;
import com.devsmart.android.ui.HorizontalListView;

public final class CollageLayoutTabBinding implements ViewBinding {
  /**
   * The inflated root, returned by getRoot; the same object is also stored in
   * collageActivityLayoutTab.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView albumLabel;

  @NonNull
  public final Button backPickerButton;

  /**
   * The eight CheckedTextView fields from here through buttonTextureTab are each found by their
   * own ID, and as CheckedTextView they carry a checked state the caller can set.
   */
  @NonNull
  public final CheckedTextView buttonAspectTab;

  @NonNull
  public final CheckedTextView buttonBorderTab;

  @NonNull
  public final CheckedTextView buttonColorTab;

  @NonNull
  public final CheckedTextView buttonCornerTab;

  @NonNull
  public final CheckedTextView buttonExportTab;

  @NonNull
  public final CheckedTextView buttonLayoutTab;

  @NonNull
  public final CheckedTextView buttonResizeTab;

  @NonNull
  public final CheckedTextView buttonTextureTab;

  @NonNull
  public final LinearLayout closeContainer;

  @NonNull
  public final Button closeMessage;

  @NonNull
  public final Button closePickerButton;

  /**
   * Not looked up by ID: bind stores the root itself here, so this field and getRoot return the
   * same RelativeLayout.
   */
  @NonNull
  public final RelativeLayout collageActivityLayoutTab;

  @NonNull
  public final LinearLayout editAreaTab;

  @NonNull
  public final LinearLayout editFragment;

  @NonNull
  public final LinearLayout editLayout;

  @NonNull
  public final HorizontalListView footerPreview;

  @NonNull
  public final Spinner grabberSource;

  @NonNull
  public final LinearLayout labelContainer;

  @NonNull
  public final LinearLayout layoutAdViewTab;

  @NonNull
  public final LinearLayout linearBottom;

  @NonNull
  public final TextView messageTextview;

  @NonNull
  public final TextView noPhotosLabel;

  @NonNull
  public final LinearLayout pickerFooter;

  @NonNull
  public final RelativeLayout pickerHeader;

  @NonNull
  public final View pickerHeaderDivider;

  @NonNull
  public final TextView previewText;

  @NonNull
  public final LinearLayout previewTip;

  @NonNull
  public final ImageView progressBar;

  @NonNull
  public final LinearLayout progressBarGroup;

  @NonNull
  public final RelativeLayout pushMessageLayout;

  private CollageLayoutTabBinding(@NonNull RelativeLayout rootView, @NonNull TextView albumLabel,
      @NonNull Button backPickerButton, @NonNull CheckedTextView buttonAspectTab,
      @NonNull CheckedTextView buttonBorderTab, @NonNull CheckedTextView buttonColorTab,
      @NonNull CheckedTextView buttonCornerTab, @NonNull CheckedTextView buttonExportTab,
      @NonNull CheckedTextView buttonLayoutTab, @NonNull CheckedTextView buttonResizeTab,
      @NonNull CheckedTextView buttonTextureTab, @NonNull LinearLayout closeContainer,
      @NonNull Button closeMessage, @NonNull Button closePickerButton,
      @NonNull RelativeLayout collageActivityLayoutTab, @NonNull LinearLayout editAreaTab,
      @NonNull LinearLayout editFragment, @NonNull LinearLayout editLayout,
      @NonNull HorizontalListView footerPreview, @NonNull Spinner grabberSource,
      @NonNull LinearLayout labelContainer, @NonNull LinearLayout layoutAdViewTab,
      @NonNull LinearLayout linearBottom, @NonNull TextView messageTextview,
      @NonNull TextView noPhotosLabel, @NonNull LinearLayout pickerFooter,
      @NonNull RelativeLayout pickerHeader, @NonNull View pickerHeaderDivider,
      @NonNull TextView previewText, @NonNull LinearLayout previewTip, @NonNull ImageView progressBar,
      @NonNull LinearLayout progressBarGroup, @NonNull RelativeLayout pushMessageLayout) {
    this.rootView = rootView;
    this.albumLabel = albumLabel;
    this.backPickerButton = backPickerButton;
    this.buttonAspectTab = buttonAspectTab;
    this.buttonBorderTab = buttonBorderTab;
    this.buttonColorTab = buttonColorTab;
    this.buttonCornerTab = buttonCornerTab;
    this.buttonExportTab = buttonExportTab;
    this.buttonLayoutTab = buttonLayoutTab;
    this.buttonResizeTab = buttonResizeTab;
    this.buttonTextureTab = buttonTextureTab;
    this.closeContainer = closeContainer;
    this.closeMessage = closeMessage;
    this.closePickerButton = closePickerButton;
    this.collageActivityLayoutTab = collageActivityLayoutTab;
    this.editAreaTab = editAreaTab;
    this.editFragment = editFragment;
    this.editLayout = editLayout;
    this.footerPreview = footerPreview;
    this.grabberSource = grabberSource;
    this.labelContainer = labelContainer;
    this.layoutAdViewTab = layoutAdViewTab;
    this.linearBottom = linearBottom;
    this.messageTextview = messageTextview;
    this.noPhotosLabel = noPhotosLabel;
    this.pickerFooter = pickerFooter;
    this.pickerHeader = pickerHeader;
    this.pickerHeaderDivider = pickerHeaderDivider;
    this.previewText = previewText;
    this.previewTip = previewTip;
    this.progressBar = progressBar;
    this.progressBarGroup = progressBarGroup;
    this.pushMessageLayout = pushMessageLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Returns the same RelativeLayout passed to bind, which is also collageActivityLayoutTab.
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout_ attributes have no parent to resolve against
   * and the root is left unattached; the caller must add it to a hierarchy.
   */
  @NonNull
  public static CollageLayoutTabBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing parent while forcing attachToParent false lets LayoutInflater build the root's layout
   * parameters from parent and still return the inflated root rather than parent; attachment, if
   * asked for, happens afterwards through addView.
   */
  @NonNull
  public static CollageLayoutTabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.collage_layout_tab, parent, false);
    // When attachToParent is true, parent must be non-null despite its @Nullable annotation,
    // because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // The view is added to parent before bind runs, so a bind failure from a missing ID leaves the
    // root already attached to parent.
    return bind(root);
  }

  /**
   * Accepts any view, including one not produced by inflate, as long as it is a RelativeLayout
   * holding every required ID among its descendants.
   */
  @NonNull
  public static CollageLayoutTabBinding bind(@NonNull View rootView) {
    // id records the ID being searched, so after a break out of the labeled block the error
    // message names the view that was not found.
    int id;
    // Each lookup below that returns null breaks out of this block, which skips the constructor
    // call and falls through to the throw. For example, if albumLabel is found but
    // back_picker_button is not, id still equals R.id.back_picker_button at the break, so the
    // exception names that resource and no later ID is checked.
    missingId: {
      id = R.id.albumLabel;
      // Searches the views under rootView for this ID. The generic result is cast to TextView on
      // assignment, so a view of the wrong class raises ClassCastException instead of returning
      // null.
      TextView albumLabel = ViewBindings.findChildViewById(rootView, id);
      if (albumLabel == null) {
        break missingId;
      }

      id = R.id.back_picker_button;
      Button backPickerButton = ViewBindings.findChildViewById(rootView, id);
      if (backPickerButton == null) {
        break missingId;
      }

      id = R.id.buttonAspectTab;
      CheckedTextView buttonAspectTab = ViewBindings.findChildViewById(rootView, id);
      if (buttonAspectTab == null) {
        break missingId;
      }

      id = R.id.buttonBorderTab;
      CheckedTextView buttonBorderTab = ViewBindings.findChildViewById(rootView, id);
      if (buttonBorderTab == null) {
        break missingId;
      }

      id = R.id.buttonColorTab;
      CheckedTextView buttonColorTab = ViewBindings.findChildViewById(rootView, id);
      if (buttonColorTab == null) {
        break missingId;
      }

      id = R.id.buttonCornerTab;
      CheckedTextView buttonCornerTab = ViewBindings.findChildViewById(rootView, id);
      if (buttonCornerTab == null) {
        break missingId;
      }

      id = R.id.buttonExportTab;
      CheckedTextView buttonExportTab = ViewBindings.findChildViewById(rootView, id);
      if (buttonExportTab == null) {
        break missingId;
      }

      id = R.id.buttonLayoutTab;
      CheckedTextView buttonLayoutTab = ViewBindings.findChildViewById(rootView, id);
      if (buttonLayoutTab == null) {
        break missingId;
      }

      id = R.id.buttonResizeTab;
      CheckedTextView buttonResizeTab = ViewBindings.findChildViewById(rootView, id);
      if (buttonResizeTab == null) {
        break missingId;
      }

      id = R.id.buttonTextureTab;
      CheckedTextView buttonTextureTab = ViewBindings.findChildViewById(rootView, id);
      if (buttonTextureTab == null) {
        break missingId;
      }

      id = R.id.close_container;
      LinearLayout closeContainer = ViewBindings.findChildViewById(rootView, id);
      if (closeContainer == null) {
        break missingId;
      }

      id = R.id.close_message;
      Button closeMessage = ViewBindings.findChildViewById(rootView, id);
      if (closeMessage == null) {
        break missingId;
      }

      id = R.id.close_picker_button;
      Button closePickerButton = ViewBindings.findChildViewById(rootView, id);
      if (closePickerButton == null) {
        break missingId;
      }

      // The root is cast rather than found by ID, so id is not updated here. A root that is not a
      // RelativeLayout throws ClassCastException at this point, after the thirteen lookups above
      // have succeeded.
      RelativeLayout collageActivityLayoutTab = (RelativeLayout) rootView;

      id = R.id.edit_area_tab;
      LinearLayout editAreaTab = ViewBindings.findChildViewById(rootView, id);
      if (editAreaTab == null) {
        break missingId;
      }

      id = R.id.edit_fragment;
      LinearLayout editFragment = ViewBindings.findChildViewById(rootView, id);
      if (editFragment == null) {
        break missingId;
      }

      id = R.id.edit_layout;
      LinearLayout editLayout = ViewBindings.findChildViewById(rootView, id);
      if (editLayout == null) {
        break missingId;
      }

      id = R.id.footer_preview;
      // Typed as HorizontalListView from the com.devsmart library, so the view with
      // R.id.footer_preview must be that class or a subclass for the implicit cast to succeed.
      HorizontalListView footerPreview = ViewBindings.findChildViewById(rootView, id);
      if (footerPreview == null) {
        break missingId;
      }

      id = R.id.grabberSource;
      Spinner grabberSource = ViewBindings.findChildViewById(rootView, id);
      if (grabberSource == null) {
        break missingId;
      }

      id = R.id.label_container;
      LinearLayout labelContainer = ViewBindings.findChildViewById(rootView, id);
      if (labelContainer == null) {
        break missingId;
      }

      id = R.id.layout_ad_view_tab;
      LinearLayout layoutAdViewTab = ViewBindings.findChildViewById(rootView, id);
      if (layoutAdViewTab == null) {
        break missingId;
      }

      id = R.id.linear_bottom;
      LinearLayout linearBottom = ViewBindings.findChildViewById(rootView, id);
      if (linearBottom == null) {
        break missingId;
      }

      id = R.id.message_textview;
      TextView messageTextview = ViewBindings.findChildViewById(rootView, id);
      if (messageTextview == null) {
        break missingId;
      }

      id = R.id.no_photos_label;
      TextView noPhotosLabel = ViewBindings.findChildViewById(rootView, id);
      if (noPhotosLabel == null) {
        break missingId;
      }

      id = R.id.picker_footer;
      LinearLayout pickerFooter = ViewBindings.findChildViewById(rootView, id);
      if (pickerFooter == null) {
        break missingId;
      }

      id = R.id.picker_header;
      RelativeLayout pickerHeader = ViewBindings.findChildViewById(rootView, id);
      if (pickerHeader == null) {
        break missingId;
      }

      id = R.id.picker_header_divider;
      // Declared as a plain View, so any view type carrying R.id.picker_header_divider passes;
      // only its presence is checked.
      View pickerHeaderDivider = ViewBindings.findChildViewById(rootView, id);
      if (pickerHeaderDivider == null) {
        break missingId;
      }

      id = R.id.preview_text;
      TextView previewText = ViewBindings.findChildViewById(rootView, id);
      if (previewText == null) {
        break missingId;
      }

      id = R.id.preview_tip;
      LinearLayout previewTip = ViewBindings.findChildViewById(rootView, id);
      if (previewTip == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      // Typed as ImageView, so the view with R.id.progress_bar must be an ImageView or a subclass
      // of it.
      ImageView progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progress_bar_group;
      LinearLayout progressBarGroup = ViewBindings.findChildViewById(rootView, id);
      if (progressBarGroup == null) {
        break missingId;
      }

      id = R.id.push_message_layout;
      RelativeLayout pushMessageLayout = ViewBindings.findChildViewById(rootView, id);
      if (pushMessageLayout == null) {
        break missingId;
      }

      // Reached only when all thirty-one lookups succeeded. The root appears twice in the
      // arguments, once as rootView and once as collageActivityLayoutTab.
      return new CollageLayoutTabBinding((RelativeLayout) rootView, albumLabel, backPickerButton,
          buttonAspectTab, buttonBorderTab, buttonColorTab, buttonCornerTab, buttonExportTab,
          buttonLayoutTab, buttonResizeTab, buttonTextureTab, closeContainer, closeMessage,
          closePickerButton, collageActivityLayoutTab, editAreaTab, editFragment, editLayout,
          footerPreview, grabberSource, labelContainer, layoutAdViewTab, linearBottom,
          messageTextview, noPhotosLabel, pickerFooter, pickerHeader, pickerHeaderDivider,
          previewText, previewTip, progressBar, progressBarGroup, pushMessageLayout);
    }
    // Reachable only through a break, so id holds the first ID whose lookup returned null;
    // getResourceName turns it into a readable package:type/entry string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception is unchecked, so it propagates out of both inflate overloads as well as bind.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
