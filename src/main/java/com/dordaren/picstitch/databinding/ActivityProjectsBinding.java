/*
 * Connects the activity_projects layout to typed view references. inflate builds the tree from
 * R.layout.activity_projects and passes its top view to bind. bind looks up twelve child views by
 * ID and hands them, with the root, to the private constructor. A binding exists only when every
 * one of those views was found; the first absent ID stops construction with a NullPointerException
 * that names it.
 */
package com.dordaren.picstitch.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dordaren.picstitch.R;

public final class ActivityProjectsBinding implements ViewBinding {
  /**
   * Top view of the inflated tree; bind casts it to RelativeLayout, so a layout whose root is
   * another type fails there with ClassCastException.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Each public field from here down is the child found under its matching R.id in bind; none can
   * be null in a constructed binding, because bind throws before reaching the constructor.
   */
  @NonNull
  public final GridView ProjectsGrid;

  @NonNull
  public final TextView autoremoveLabel;

  @NonNull
  public final SeekBar autoremoveSlider;

  @NonNull
  public final RelativeLayout autoremoveText;

  @NonNull
  public final TextView autoremoveTitle;

  @NonNull
  public final TextView cancelButton;

  @NonNull
  public final TextView emptyLabel;

  @NonNull
  public final TextView manageButton;

  @NonNull
  public final RelativeLayout projectsBottomLayout;

  @NonNull
  public final RelativeLayout projectsManageRemoveLayout;

  @NonNull
  public final TextView projectsTip;

  @NonNull
  public final RelativeLayout projectsTopLayout;

  /**
   * Private so bind is the only way in, and bind has already checked every argument for null.
   */
  private ActivityProjectsBinding(@NonNull RelativeLayout rootView, @NonNull GridView ProjectsGrid,
      @NonNull TextView autoremoveLabel, @NonNull SeekBar autoremoveSlider,
      @NonNull RelativeLayout autoremoveText, @NonNull TextView autoremoveTitle,
      @NonNull TextView cancelButton, @NonNull TextView emptyLabel, @NonNull TextView manageButton,
      @NonNull RelativeLayout projectsBottomLayout,
      @NonNull RelativeLayout projectsManageRemoveLayout, @NonNull TextView projectsTip,
      @NonNull RelativeLayout projectsTopLayout) {
    this.rootView = rootView;
    this.ProjectsGrid = ProjectsGrid;
    this.autoremoveLabel = autoremoveLabel;
    this.autoremoveSlider = autoremoveSlider;
    this.autoremoveText = autoremoveText;
    this.autoremoveTitle = autoremoveTitle;
    this.cancelButton = cancelButton;
    this.emptyLabel = emptyLabel;
    this.manageButton = manageButton;
    this.projectsBottomLayout = projectsBottomLayout;
    this.projectsManageRemoveLayout = projectsManageRemoveLayout;
    this.projectsTip = projectsTip;
    this.projectsTopLayout = projectsTopLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Covariant return type: callers get the RelativeLayout without a cast, while the ViewBinding
    // interface only promises a View.
    return rootView;
  }

  @NonNull
  public static ActivityProjectsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityProjectsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attachToRoot false so the inflater can build the root's layout
    // params from it, while attachment stays under this method's control; when attachToParent is
    // true the parent must be non-null, since addView is then called on it.
    View root = inflater.inflate(R.layout.activity_projects, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityProjectsBinding bind(@NonNull View rootView) {
    // Set before each search so that, when a break leaves the block, it still holds the ID of the
    // view that was missing.
    int id;
    // Any failed lookup breaks past the return to the error path below, so lookups stop at the
    // first absence. Example: if projects_tip is missing, the ten lookups before it succeed, id
    // stays R.id.projects_tip, and projects_top_layout is never searched.
    missingId: {
      id = R.id.ProjectsGrid;
      GridView ProjectsGrid = ViewBindings.findChildViewById(rootView, id);
      if (ProjectsGrid == null) {
        break missingId;
      }

      id = R.id.autoremove_label;
      TextView autoremoveLabel = ViewBindings.findChildViewById(rootView, id);
      if (autoremoveLabel == null) {
        break missingId;
      }

      id = R.id.autoremove_slider;
      SeekBar autoremoveSlider = ViewBindings.findChildViewById(rootView, id);
      if (autoremoveSlider == null) {
        break missingId;
      }

      id = R.id.autoremove_text;
      RelativeLayout autoremoveText = ViewBindings.findChildViewById(rootView, id);
      if (autoremoveText == null) {
        break missingId;
      }

      id = R.id.autoremove_title;
      TextView autoremoveTitle = ViewBindings.findChildViewById(rootView, id);
      if (autoremoveTitle == null) {
        break missingId;
      }

      id = R.id.cancel_button;
      TextView cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.empty_label;
      TextView emptyLabel = ViewBindings.findChildViewById(rootView, id);
      if (emptyLabel == null) {
        break missingId;
      }

      id = R.id.manage_button;
      TextView manageButton = ViewBindings.findChildViewById(rootView, id);
      if (manageButton == null) {
        break missingId;
      }

      id = R.id.projects_bottom_layout;
      RelativeLayout projectsBottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (projectsBottomLayout == null) {
        break missingId;
      }

      id = R.id.projects_manage_remove_layout;
      RelativeLayout projectsManageRemoveLayout = ViewBindings.findChildViewById(rootView, id);
      if (projectsManageRemoveLayout == null) {
        break missingId;
      }

      id = R.id.projects_tip;
      TextView projectsTip = ViewBindings.findChildViewById(rootView, id);
      if (projectsTip == null) {
        break missingId;
      }

      id = R.id.projects_top_layout;
      RelativeLayout projectsTopLayout = ViewBindings.findChildViewById(rootView, id);
      if (projectsTopLayout == null) {
        break missingId;
      }

      return new ActivityProjectsBinding((RelativeLayout) rootView, ProjectsGrid, autoremoveLabel,
          autoremoveSlider, autoremoveText, autoremoveTitle, cancelButton, emptyLabel, manageButton,
          projectsBottomLayout, projectsManageRemoveLayout, projectsTip, projectsTopLayout);
    }
    // getResourceName turns the numeric ID into its full package:type/entry name, so the message
    // names the view rather than printing a number.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null keeps the @NonNull promise of bind for every result.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
