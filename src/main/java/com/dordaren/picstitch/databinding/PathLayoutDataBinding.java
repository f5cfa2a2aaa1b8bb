/*
 * Holds typed references to the views of the path_layout_data resource, which is rooted at a
 * RelativeLayout. Callers either inflate through an overload or pass an already inflated root to
 * bind. bind resolves eight child IDs in a fixed order, then takes the root itself as
 * pathMainLayout. It throws a NullPointerException naming the first ID it cannot find. getRoot and
 * pathMainLayout return the same RelativeLayout object.
 */
package com.dordaren.picstitch.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dordaren.picstitch.R;

public final class PathLayoutDataBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button buttonPathLogout;

  @NonNull
  public final LinearLayout linearlayout1;

  @NonNull
  public final RelativeLayout linearlayout2;

  @NonNull
  public final EditText pathEditText;

  @NonNull
  public final Button pathLayoutButtonSubmit;

  @NonNull
  public final Button pathLayoutDataButtonTagFriends;

  @NonNull
  public final ImageView pathLayoutDataImageView;

  @NonNull
  public final ListView pathListViewSelectedFriends;

  /**
   * Same object as rootView; bind fills it from the root instead of by a child lookup.
   */
  @NonNull
  public final RelativeLayout pathMainLayout;

  private PathLayoutDataBinding(@NonNull RelativeLayout rootView,
      @NonNull Button buttonPathLogout, @NonNull LinearLayout linearlayout1,
      @NonNull RelativeLayout linearlayout2, @NonNull EditText pathEditText,
      @NonNull Button pathLayoutButtonSubmit, @NonNull Button pathLayoutDataButtonTagFriends,
      @NonNull ImageView pathLayoutDataImageView, @NonNull ListView pathListViewSelectedFriends,
      @NonNull RelativeLayout pathMainLayout) {
    this.rootView = rootView;
    this.buttonPathLogout = buttonPathLogout;
    this.linearlayout1 = linearlayout1;
    this.linearlayout2 = linearlayout2;
    this.pathEditText = pathEditText;
    this.pathLayoutButtonSubmit = pathLayoutButtonSubmit;
    this.pathLayoutDataButtonTagFriends = pathLayoutDataButtonTagFriends;
    this.pathLayoutDataImageView = pathLayoutDataImageView;
    this.pathListViewSelectedFriends = pathListViewSelectedFriends;
    this.pathMainLayout = pathMainLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PathLayoutDataBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is neither attached nor given layout parameters from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PathLayoutDataBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout parameters here; the optional attach below needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.path_layout_data, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PathLayoutDataBinding bind(@NonNull View rootView) {
    // A missing child view breaks out so its resource name can be reported.
    int id;
    // Each step stores its ID in id before the lookup, so leaving the block leaves id at the
    // failing one. For example, if only the image view is missing, the seven earlier lookups pass
    // and the message ends in id/pathLayoutDataImageView.
    missingId: {
      id = R.id.buttonPathLogout;
      Button buttonPathLogout = ViewBindings.findChildViewById(rootView, id);
      if (buttonPathLogout == null) {
        break missingId;
      }

      id = R.id.linearlayout1;
      LinearLayout linearlayout1 = ViewBindings.findChildViewById(rootView, id);
      if (linearlayout1 == null) {
        break missingId;
      }

      id = R.id.linearlayout2;
      RelativeLayout linearlayout2 = ViewBindings.findChildViewById(rootView, id);
      if (linearlayout2 == null) {
        break missingId;
      }

      id = R.id.pathEditText;
      EditText pathEditText = ViewBindings.findChildViewById(rootView, id);
      if (pathEditText == null) {
        break missingId;
      }

      id = R.id.pathLayoutButtonSubmit;
      Button pathLayoutButtonSubmit = ViewBindings.findChildViewById(rootView, id);
      if (pathLayoutButtonSubmit == null) {
        break missingId;
      }

      id = R.id.pathLayoutDataButtonTagFriends;
      Button pathLayoutDataButtonTagFriends = ViewBindings.findChildViewById(rootView, id);
      if (pathLayoutDataButtonTagFriends == null) {
        break missingId;
      }

      id = R.id.pathLayoutDataImageView;
      ImageView pathLayoutDataImageView = ViewBindings.findChildViewById(rootView, id);
      if (pathLayoutDataImageView == null) {
        break missingId;
      }

      id = R.id.path_list_view_selected_friends;
      ListView pathListViewSelectedFriends = ViewBindings.findChildViewById(rootView, id);
      if (pathListViewSelectedFriends == null) {
        break missingId;
      }

      // The root is taken directly because the child lookup searches the root's descendants and
      // never returns the root itself. The cast fails if the root is not a RelativeLayout.
      RelativeLayout pathMainLayout = (RelativeLayout) rootView;

      return new PathLayoutDataBinding((RelativeLayout) rootView, buttonPathLogout, linearlayout1,
          linearlayout2, pathEditText, pathLayoutButtonSubmit, pathLayoutDataButtonTagFriends,
          pathLayoutDataImageView, pathListViewSelectedFriends, pathMainLayout);
    }
    // Runs only after a break. getResourceName turns the numeric ID into its package:type/entry
    // form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
