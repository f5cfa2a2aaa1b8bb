/*
 * Gives typed access to the views of collage_texture_layout: inflate produces the root and bind
 * requires a LinearLayout root holding a RecyclerView with the ID textureList. If that view is
 * absent, bind throws a NullPointerException naming textureList.
 */
package com.dordaren.picstitch.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dordaren.picstitch.R;

public final class CollageTextureLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView textureList;

  private CollageTextureLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView textureList) {
    this.rootView = rootView;
    this.textureList = textureList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CollageTextureLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CollageTextureLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies the root's layout parameters here; addView below attaches the root when
    // asked, and parent must then be non-null.
    View root = inflater.inflate(R.layout.collage_texture_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CollageTextureLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // textureList is the only required child, so at the throw id can only be R.id.textureList. A
      // view with that ID that is not a RecyclerView fails the assignment with ClassCastException
      // instead.
      id = R.id.textureList;
      RecyclerView textureList = ViewBindings.findChildViewById(rootView, id);
      if (textureList == null) {
        break missingId;
      }

      return new CollageTextureLayoutBinding((LinearLayout) rootView, textureList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
