/*
 * Binds the collage screen's layout to typed view references so callers avoid repeated id lookups.
 * A caller either inflates R.layout.collage_layout through one of the two inflate methods, which
 * then hand the new root to bind, or calls bind directly on a view it inflated itself. bind looks
 * up every required child by id in a fixed order and fails on the first one absent, and only then
 * runs the private constructor, which stores each reference as a final field. The root must be a
 * CoordinatorLayout, and that same object backs both getRoot and the coordinatorLayout field.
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dordaren.picstitch.R;
import com.devsmart.android.ui.HorizontalListView;

/**
 * Instances are built only by bind, so every public field is non-null and fixed for the life of
 * the binding; views added or replaced later in the hierarchy are not reflected here.
 */
public final class CollageLayoutBinding implements ViewBinding {
  /**
   * Holds the view that was passed to bind, cast to CoordinatorLayout; it is the very same object
   * stored in coordinatorLayout.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final CheckedTextView buttonAspect;

  @NonNull
  public final CheckedTextView buttonBorder;

  @NonNull
  public final ImageView buttonBorderLock;

  @NonNull
  public final CheckedTextView buttonColor;

  @NonNull
  public final ImageView buttonColorLock;

  @NonNull
  public final CheckedTextView buttonCorner;

  @NonNull
  public final ImageView buttonCornerLock;

  @NonNull
  public final CheckedTextView buttonExport;

  @NonNull
  public final CheckedTextView buttonLayout;

  @NonNull
  public final CheckedTextView buttonResize;

  @NonNull
  public final CheckedTextView buttonTexture;

  @NonNull
  public final ImageView buttonTextureLock;

  @NonNull
  public final LinearLayout closeContainer;

  @NonNull
  public final Button closeMessage;

  @NonNull
  public final RelativeLayout collageActivityLayout;

  /**
   * Unlike the other fields, this is not a child lookup: bind fills it by casting the root itself,
   * so it always equals getRoot().
   */
  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final LinearLayout editArea;

  @NonNull
  public final LinearLayout editBottomLayout;

  @NonNull
  public final LinearLayout editTopLayout;

  /**
   * A view type from an outside UI library rather than the platform, found by id like the others.
   */
  @NonNull
  public final HorizontalListView footerPreview;

  @NonNull
  public final LinearLayout layoutFooter;

  @NonNull
  public final TextView messageTextview;

  @NonNull
  public final Button pickerAdd;

  @NonNull
  public final Button pickerClose;

  @NonNull
  public final RelativeLayout pickerFooter;

  @NonNull
  public final LinearLayout previewFooter;

  @NonNull
  public final TextView previewText;

  @NonNull
  public final RelativeLayout previewTip;

  @NonNull
  public final RelativeLayout pushMessageLayout;

  /**
   * Stores the given references as they are, without any checks; the non-null guarantee comes from
   * bind, which never calls this before all 28 child lookups have succeeded.
   */
  private CollageLayoutBinding(@NonNull CoordinatorLayout rootView,
      @NonNull CheckedTextView buttonAspect, @NonNull CheckedTextView buttonBorder,
      @NonNull ImageView buttonBorderLock, @NonNull CheckedTextView buttonColor,
      @NonNull ImageView buttonColorLock, @NonNull CheckedTextView buttonCorner,
      @NonNull ImageView buttonCornerLock, @NonNull CheckedTextView buttonExport,
      @NonNull CheckedTextView buttonLayout, @NonNull CheckedTextView buttonResize,
      @NonNull CheckedTextView buttonTexture, @NonNull ImageView buttonTextureLock,
      @NonNull LinearLayout closeContainer, @NonNull Button closeMessage,
      @NonNull RelativeLayout collageActivityLayout, @NonNull CoordinatorLayout coordinatorLayout,
      @NonNull LinearLayout editArea, @NonNull LinearLayout editBottomLayout,
      @NonNull LinearLayout editTopLayout, @NonNull HorizontalListView footerPreview,
      @NonNull LinearLayout layoutFooter, @NonNull TextView messageTextview,
      @NonNull Button pickerAdd, @NonNull Button pickerClose, @NonNull RelativeLayout pickerFooter,
      @NonNull LinearLayout previewFooter, @NonNull TextView previewText,
      @NonNull RelativeLayout previewTip, @NonNull RelativeLayout pushMessageLayout) {
    this.rootView = rootView;
    this.buttonAspect = buttonAspect;
    this.buttonBorder = buttonBorder;
    this.buttonBorderLock = buttonBorderLock;
    this.buttonColor = buttonColor;
    this.buttonColorLock = buttonColorLock;
    this.buttonCorner = buttonCorner;
    this.buttonCornerLock = buttonCornerLock;
    this.buttonExport = buttonExport;
    this.buttonLayout = buttonLayout;
    this.buttonResize = buttonResize;
    this.buttonTexture = buttonTexture;
    this.buttonTextureLock = buttonTextureLock;
    this.closeContainer = closeContainer;
    this.closeMessage = closeMessage;
    this.collageActivityLayout = collageActivityLayout;
    this.coordinatorLayout = coordinatorLayout;
    this.editArea = editArea;
    this.editBottomLayout = editBottomLayout;
    this.editTopLayout = editTopLayout;
    this.footerPreview = footerPreview;
    this.layoutFooter = layoutFooter;
    this.messageTextview = messageTextview;
    this.pickerAdd = pickerAdd;
    this.pickerClose = pickerClose;
    this.pickerFooter = pickerFooter;
    this.previewFooter = previewFooter;
    this.previewText = previewText;
    this.previewTip = previewTip;
    this.pushMessageLayout = pushMessageLayout;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the inflater has no container type from which to build layout params, so the
   * root's own layout attributes are not applied until some caller adds the root to a container.
   */
  @NonNull
  public static CollageLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing parent to the inflater lets it build layout params for the root that match the
   * parent's type. attachToParent is then handled by hand instead of by the inflater, because an
   * inflater that attaches returns the parent, and bind must receive the layout's own root.
   */
  @NonNull
  public static CollageLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.collage_layout, parent, false);
    // A null parent is only valid when attachToParent is false; otherwise the addView call below
    // dereferences null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws if any required child is missing, and throws ClassCastException if the root is not a
   * CoordinatorLayout or a found view has an unexpected type. Lookups are limited to views beneath
   * rootView.
   */
  @NonNull
  public static CollageLayoutBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out with its id, reported below.
    int id;
    // A labeled block rather than a loop: every failed lookup leaves the block by the same break,
    // and at that point id still holds the id that failed, which the code after the block turns
    // into a readable name.
    missingId: {
      id = R.id.buttonAspect;
      // The generic return type is inferred from the variable, so a view that exists under this id
      // but has a different class fails with ClassCastException here rather than being reported as
      // missing.
      CheckedTextView buttonAspect = ViewBindings.findChildViewById(rootView, id);
      if (buttonAspect == null) {
        break missingId;
      }

      id = R.id.buttonBorder;
      CheckedTextView buttonBorder = ViewBindings.findChildViewById(rootView, id);
      if (buttonBorder == null) {
        break missingId;
      }

      id = R.id.buttonBorderLock;
      ImageView buttonBorderLock = ViewBindings.findChildViewById(rootView, id);
      if (buttonBorderLock == null) {
        break missingId;
      }

      id = R.id.buttonColor;
      CheckedTextView buttonColor = ViewBindings.findChildViewById(rootView, id);
      if (buttonColor == null) {
        break missingId;
      }

      id = R.id.buttonColorLock;
      ImageView buttonColorLock = ViewBindings.findChildViewById(rootView, id);
      if (buttonColorLock == null) {
        break missingId;
      }

      id = R.id.buttonCorner;
      CheckedTextView buttonCorner = ViewBindings.findChildViewById(rootView, id);
      if (buttonCorner == null) {
        break missingId;
      }

      id = R.id.buttonCornerLock;
      ImageView buttonCornerLock = ViewBindings.findChildViewById(rootView, id);
      if (buttonCornerLock == null) {
        break missingId;
      }

      id = R.id.buttonExport;
      CheckedTextView buttonExport = ViewBindings.findChildViewById(rootView, id);
      if (buttonExport == null) {
        break missingId;
      }

      id = R.id.buttonLayout;
      CheckedTextView buttonLayout = ViewBindings.findChildViewById(rootView, id);
      if (buttonLayout == null) {
        break missingId;
      }

      id = R.id.buttonResize;
      CheckedTextView buttonResize = ViewBindings.findChildViewById(rootView, id);
      if (buttonResize == null) {
        break missingId;
      }

      id = R.id.buttonTexture;
      CheckedTextView buttonTexture = ViewBindings.findChildViewById(rootView, id);
      if (buttonTexture == null) {
        break missingId;
      }

      id = R.id.buttonTextureLock;
      ImageView buttonTextureLock = ViewBindings.findChildViewById(rootView, id);
      if (buttonTextureLock == null) {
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

      id = R.id.collageActivityLayout;
      RelativeLayout collageActivityLayout = ViewBindings.findChildViewById(rootView, id);
      if (collageActivityLayout == null) {
        break missingId;
      }

      // The root is not searched for; it is cast in place. Since this comes after fifteen lookups,
      // a wrong root that also lacks one of those first children reports the missing id rather
      // than a ClassCastException.
      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

      id = R.id.editArea;
      LinearLayout editArea = ViewBindings.findChildViewById(rootView, id);
      if (editArea == null) {
        break missingId;
      }

      id = R.id.edit_bottom_layout;
      LinearLayout editBottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (editBottomLayout == null) {
        break missingId;
      }

      id = R.id.edit_top_layout;
      LinearLayout editTopLayout = ViewBindings.findChildViewById(rootView, id);
      if (editTopLayout == null) {
        break missingId;
      }

      id = R.id.footer_preview;
      HorizontalListView footerPreview = ViewBindings.findChildViewById(rootView, id);
      if (footerPreview == null) {
        break missingId;
      }

      id = R.id.layout_footer;
      LinearLayout layoutFooter = ViewBindings.findChildViewById(rootView, id);
      if (layoutFooter == null) {
        break missingId;
      }

      id = R.id.message_textview;
      TextView messageTextview = ViewBindings.findChildViewById(rootView, id);
      if (messageTextview == null) {
        break missingId;
      }

      id = R.id.picker_add;
      Button pickerAdd = ViewBindings.findChildViewById(rootView, id);
      if (pickerAdd == null) {
        break missingId;
      }

      id = R.id.picker_close;
      Button pickerClose = ViewBindings.findChildViewById(rootView, id);
      if (pickerClose == null) {
        break missingId;
      }

      id = R.id.picker_footer;
      RelativeLayout pickerFooter = ViewBindings.findChildViewById(rootView, id);
      if (pickerFooter == null) {
        break missingId;
      }

      id = R.id.preview_footer;
      LinearLayout previewFooter = ViewBindings.findChildViewById(rootView, id);
      if (previewFooter == null) {
        break missingId;
      }

      id = R.id.preview_text;
      TextView previewText = ViewBindings.findChildViewById(rootView, id);
      if (previewText == null) {
        break missingId;
      }

      id = R.id.preview_tip;
      RelativeLayout previewTip = ViewBindings.findChildViewById(rootView, id);
      if (previewTip == null) {
        break missingId;
      }

      id = R.id.push_message_layout;
      RelativeLayout pushMessageLayout = ViewBindings.findChildViewById(rootView, id);
      if (pushMessageLayout == null) {
        break missingId;
      }

      // Reached only after all 28 lookups found a view. rootView is cast a second time for the
      // rootView field, so that field and coordinatorLayout refer to the same object.
      return new CollageLayoutBinding((CoordinatorLayout) rootView, buttonAspect, buttonBorder,
          buttonBorderLock, buttonColor, buttonColorLock, buttonCorner, buttonCornerLock,
          buttonExport, buttonLayout, buttonResize, buttonTexture, buttonTextureLock, closeContainer,
          closeMessage, collageActivityLayout, coordinatorLayout, editArea, editBottomLayout,
          editTopLayout, footerPreview, layoutFooter, messageTextview, pickerAdd, pickerClose,
          pickerFooter, previewFooter, previewText, previewTip, pushMessageLayout);
    }
    // Runs only after a break, never after a return. getResourceName expands the numeric id into
    // the package:type/entry form, for example a name ending in id/preview_tip, so the message
    // names the view instead of showing a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Callers see a NullPointerException rather than a custom type, so code that catches failures
    // of bind must catch this class.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
