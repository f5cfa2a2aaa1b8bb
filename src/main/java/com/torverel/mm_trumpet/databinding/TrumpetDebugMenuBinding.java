/*
 * Binds the debug menu layout to typed fields: a LinearLayout root holding a checkbox, a button, a
 * radio group with three radio buttons and a restart text view. Callers either inflate the layout,
 * detached or into a parent, or bind a root that is already inflated. Both routes end in bind,
 * which finds all seven children by id and casts the root. The fields are final, so one binding
 * keeps the views it found for its whole life.
 */
package com.torverel.mm_trumpet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torverel.mm_trumpet.R;

public final class TrumpetDebugMenuBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final CheckBox checkForceNewContent;

  @NonNull
  public final Button doNotEnforceEnv;

  @NonNull
  public final RadioGroup radioGroupEnv;

  @NonNull
  public final RadioButton radioProd;

  @NonNull
  public final RadioButton radioStaging;

  @NonNull
  public final RadioButton radioTest;

  @NonNull
  public final TextView restartApp;

  public TrumpetDebugMenuBinding(@NonNull LinearLayout rootView,
      @NonNull CheckBox checkForceNewContent, @NonNull Button doNotEnforceEnv,
      @NonNull RadioGroup radioGroupEnv, @NonNull RadioButton radioProd,
      @NonNull RadioButton radioStaging, @NonNull RadioButton radioTest,
      @NonNull TextView restartApp) {
    this.rootView = rootView;
    this.checkForceNewContent = checkForceNewContent;
    this.doNotEnforceEnv = doNotEnforceEnv;
    this.radioGroupEnv = radioGroupEnv;
    this.radioProd = radioProd;
    this.radioStaging = radioStaging;
    this.radioTest = radioTest;
    this.restartApp = restartApp;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TrumpetDebugMenuBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent with no attaching, so the root is created without layout params from
    // any parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TrumpetDebugMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // inflate is called with false and attaching is done afterwards with addView, so root is the
    // inflated layout itself; a true flag with a null parent throws.
    View root = inflater.inflate(R.layout.trumpet_debug_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TrumpetDebugMenuBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    // Checks run in declaration order and the first missing view ends the block, so each failure
    // reports exactly one id.
    missingId: {
      id = R.id.checkForceNewContent;
      CheckBox checkForceNewContent = ViewBindings.findChildViewById(rootView, id);
      if (checkForceNewContent == null) {
        break missingId;
      }

      id = R.id.doNotEnforceEnv;
      Button doNotEnforceEnv = ViewBindings.findChildViewById(rootView, id);
      if (doNotEnforceEnv == null) {
        break missingId;
      }

      id = R.id.radioGroupEnv;
      RadioGroup radioGroupEnv = ViewBindings.findChildViewById(rootView, id);
      if (radioGroupEnv == null) {
        break missingId;
      }

      id = R.id.radioProd;
      RadioButton radioProd = ViewBindings.findChildViewById(rootView, id);
      if (radioProd == null) {
        break missingId;
      }

      id = R.id.radioStaging;
      RadioButton radioStaging = ViewBindings.findChildViewById(rootView, id);
      if (radioStaging == null) {
        break missingId;
      }

      id = R.id.radioTest;
      RadioButton radioTest = ViewBindings.findChildViewById(rootView, id);
      if (radioTest == null) {
        break missingId;
      }

      id = R.id.restartApp;
      TextView restartApp = ViewBindings.findChildViewById(rootView, id);
      if (restartApp == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout; any other root type throws
      // ClassCastException even when every child was found.
      return new TrumpetDebugMenuBinding((LinearLayout) rootView, checkForceNewContent,
          doNotEnforceEnv, radioGroupEnv, radioProd, radioStaging, radioTest, restartApp);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // A missing child is reported as a NullPointerException carrying the id's resource name,
    // rather than as a null return.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
