/*
 * Binds the dialog fragment's layout, whose root view is itself an MM_EmailCollectionView, and
 * exposes that view twice: as the root and as emailCollectionView. inflate builds the layout and
 * hands its root to bind, which casts it and builds the binding.
 */
package io.torverel.email.collection.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import io.torverel.email.collection.R;
import io.torverel.email.collection.ui.MM_EmailCollectionView;

public final class MmEmailCollectionDialogFragmentBinding implements ViewBinding {
  @NonNull
  public final MM_EmailCollectionView rootView;

  @NonNull
  public final MM_EmailCollectionView emailCollectionView;

  public MmEmailCollectionDialogFragmentBinding(@NonNull MM_EmailCollectionView rootView,
      @NonNull MM_EmailCollectionView emailCollectionView) {
    this.rootView = rootView;
    this.emailCollectionView = emailCollectionView;
  }

  @Override
  @NonNull
  public MM_EmailCollectionView getRoot() {
    return rootView;
  }

  @NonNull
  public static MmEmailCollectionDialogFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated detached and added by hand afterward; when attachToParent is true the
    // parent must be non-null, or addView throws.
    View root = inflater.inflate(R.layout.mm_email_collection_dialog_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MmEmailCollectionDialogFragmentBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root itself is the collection view, so both fields refer to the same object; a root of
    // any other class throws ClassCastException here.
    MM_EmailCollectionView emailCollectionView = (MM_EmailCollectionView) rootView;

    return new MmEmailCollectionDialogFragmentBinding((MM_EmailCollectionView) rootView,
        emailCollectionView);
  }
}
