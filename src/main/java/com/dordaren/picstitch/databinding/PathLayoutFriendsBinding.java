/*
 * Binds the path_layout_friends resource to typed fields: a LinearLayout root with a friends
 * ListView and a done Button. Both inflate overloads lead into bind. bind looks up the list, takes
 * the root itself as pathFriendsLayout, then looks up the button. A missing child raises a
 * NullPointerException naming its ID.
 */
package com.dordaren.picstitch.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dordaren.picstitch.R;

public final class PathLayoutFriendsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView listPathFriends;

  /**
   * Same object as rootView; it is never searched for by ID.
   */
  @NonNull
  public final LinearLayout pathFriendsLayout;

  @NonNull
  public final Button pathLayoutFriendsButtonDone;

  private PathLayoutFriendsBinding(@NonNull LinearLayout rootView,
      @NonNull ListView listPathFriends, @NonNull LinearLayout pathFriendsLayout,
      @NonNull Button pathLayoutFriendsButtonDone) {
    this.rootView = rootView;
    this.listPathFriends = listPathFriends;
    this.pathFriendsLayout = pathFriendsLayout;
    this.pathLayoutFriendsButtonDone = pathLayoutFriendsButtonDone;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PathLayoutFriendsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PathLayoutFriendsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Gives the root the parent's layout parameters without attaching it. The attach step below
    // throws if asked to attach to a null parent.
    View root = inflater.inflate(R.layout.path_layout_friends, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PathLayoutFriendsBinding bind(@NonNull View rootView) {
    // A missing child view breaks out so its resource name can be reported.
    int id;
    missingId: {
      id = R.id.list_path_friends;
      ListView listPathFriends = ViewBindings.findChildViewById(rootView, id);
      if (listPathFriends == null) {
        break missingId;
      }

      // Taking the root between the two lookups leaves id unchanged, so a missing done button is
      // still reported as path_layout_friends_button_done. A root that is not a LinearLayout fails
      // this cast before the button lookup runs.
      LinearLayout pathFriendsLayout = (LinearLayout) rootView;

      id = R.id.path_layout_friends_button_done;
      Button pathLayoutFriendsButtonDone = ViewBindings.findChildViewById(rootView, id);
      if (pathLayoutFriendsButtonDone == null) {
        break missingId;
      }

      return new PathLayoutFriendsBinding((LinearLayout) rootView, listPathFriends,
          pathFriendsLayout, pathLayoutFriendsButtonDone);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
