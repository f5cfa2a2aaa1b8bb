/*
 * Wraps the activity_fb_pic layout: a LinearLayout root holding a title TextView and a GridView.
 * bind finds both children in order and returns a binding only when both exist; otherwise it
 * throws with the resource name of the first absent id. inflate always passes through bind.
 */
package com.dordaren.picstitch.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dordaren.picstitch.R;

public final class ActivityFbPicBinding implements ViewBinding {
@NonNull
private final LinearLayout rootView;

@NonNull
public final TextView fbAlbumTitle;

@NonNull
public final GridView gvMain;

private ActivityFbPicBinding(@NonNull LinearLayout rootView, @NonNull TextView fbAlbumTitle,
    @NonNull GridView gvMain) {
  this.rootView = rootView;
  this.fbAlbumTitle = fbAlbumTitle;
  this.gvMain = gvMain;
}

@Override
@NonNull
public LinearLayout getRoot() {
  return rootView;
}

@NonNull
public static ActivityFbPicBinding inflate(@NonNull LayoutInflater inflater) {
  return inflate(inflater, null, false);
}

@NonNull
public static ActivityFbPicBinding inflate(@NonNull LayoutInflater inflater,
    @Nullable ViewGroup parent, boolean attachToParent) {
  // The inflater does not attach the view, so the view returned here is always the layout root
  // that bind expects.
  View root = inflater.inflate(R.layout.activity_fb_pic, parent, false);
  if (attachToParent) {
    parent.addView(root);
  }
  return bind(root);
}

@NonNull
public static ActivityFbPicBinding bind(@NonNull View rootView) {
  // On the first missing view, leave the block with its id and report it below.
  int id;
  // The id is assigned before each search, so the code after the block can name whichever view was
  // not found.
  missingId: {
    id = R.id.fb_album_title;
    TextView fbAlbumTitle = ViewBindings.findChildViewById(rootView, id);
    if (fbAlbumTitle == null) {
      break missingId;
    }

    id = R.id.gv_main;
    GridView gvMain = ViewBindings.findChildViewById(rootView, id);
    if (gvMain == null) {
      break missingId;
    }

    return new ActivityFbPicBinding((LinearLayout) rootView, fbAlbumTitle, gvMain);
  }
  // Reached only through a break, with id holding the first missing view's id.
  String missingId = rootView.getResources().getResourceName(id);
  throw new NullPointerException("Missing required view with ID: ".concat(missingId));
}
}
