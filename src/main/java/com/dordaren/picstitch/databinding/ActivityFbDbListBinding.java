/*
 * Wraps the activity_fb_db_list layout, exposing a refresh image button, a ListView and a text
 * view as final fields under a LinearLayout root. inflate builds the tree and always delegates to
 * bind, which looks up the three views in order and throws on the first one that is absent.
 */
package com.dordaren.picstitch.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dordaren.picstitch.R;

public final class ActivityFbDbListBinding implements ViewBinding {
@NonNull
private final LinearLayout rootView;

@NonNull
public final ImageButton buttonRefresh;

@NonNull
public final ListView list;

@NonNull
public final TextView noPhotosTextView;

private ActivityFbDbListBinding(@NonNull LinearLayout rootView,
    @NonNull ImageButton buttonRefresh, @NonNull ListView list,
    @NonNull TextView noPhotosTextView) {
  this.rootView = rootView;
  this.buttonRefresh = buttonRefresh;
  this.list = list;
  this.noPhotosTextView = noPhotosTextView;
}

@Override
@NonNull
public LinearLayout getRoot() {
  return rootView;
}

@NonNull
public static ActivityFbDbListBinding inflate(@NonNull LayoutInflater inflater) {
  return inflate(inflater, null, false);
}

@NonNull
public static ActivityFbDbListBinding inflate(@NonNull LayoutInflater inflater,
    @Nullable ViewGroup parent, boolean attachToParent) {
  // Inflated with attachToRoot false so that the returned view is the layout root and not the
  // parent. Attaching happens next, and only on request.
  View root = inflater.inflate(R.layout.activity_fb_db_list, parent, false);
  // A true flag with a null parent fails at addView.
  if (attachToParent) {
    parent.addView(root);
  }
  return bind(root);
}

@NonNull
public static ActivityFbDbListBinding bind(@NonNull View rootView) {
  // On the first missing view, leave the block with its id and report it below.
  int id;
  // If list is missing, buttonRefresh has already been found, id holds R.id.list, and the block is
  // left with that value.
  missingId: {
    id = R.id.button_refresh;
    ImageButton buttonRefresh = ViewBindings.findChildViewById(rootView, id);
    if (buttonRefresh == null) {
      break missingId;
    }

    id = R.id.list;
    ListView list = ViewBindings.findChildViewById(rootView, id);
    if (list == null) {
      break missingId;
    }

    id = R.id.noPhotosTextView;
    TextView noPhotosTextView = ViewBindings.findChildViewById(rootView, id);
    if (noPhotosTextView == null) {
      break missingId;
    }

    // The root is cast, so a layout whose top element is not a LinearLayout fails here with
    // ClassCastException.
    return new ActivityFbDbListBinding((LinearLayout) rootView, buttonRefresh, list,
        noPhotosTextView);
  }
  String missingId = rootView.getResources().getResourceName(id);
  throw new NullPointerException("Missing required view with ID: ".concat(missingId));
}
}
