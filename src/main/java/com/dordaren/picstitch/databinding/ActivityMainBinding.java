/*
 * Wraps the activity_main layout, whose root is a CoordinatorLayout, and exposes twenty-two child
 * views plus the root as final fields. Callers get an instance from inflate, which builds the tree
 * and can add it to a parent, or from bind on an existing tree; both paths end in bind. bind
 * searches the ids in a fixed order and stops at the first missing one, throwing a
 * NullPointerException that carries that id's resource name, so a returned binding never holds a
 * null view.
 */
package com.dordaren.picstitch.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.dordaren.picstitch.R;
import com.dordaren.picstitch.ui.DotsIndicatorView;
import com.torverel.trumpet.ui.icon.TrumpetIconView;

/**
 * Fields are final and filled once in the private constructor. Views are never looked up again, so
 * views added or replaced in the tree after bind are not seen here.
 */
public final class ActivityMainBinding implements ViewBinding {
@NonNull
private final CoordinatorLayout rootView;

@NonNull
public final LinearLayout closeContainer;

@NonNull
public final Button closeMessage;

/**
 * Same object as rootView: bind fills it from the root by a cast, not by an id lookup.
 */
@NonNull
public final CoordinatorLayout coordinatorLayout;

@NonNull
public final LinearLayout customList;

@NonNull
public final Button filter14;

@NonNull
public final Button filter56;

@NonNull
public final Button filter78;

@NonNull
public final Button filter9;

@NonNull
public final Button filterAll;

@NonNull
public final LinearLayout filtersContainer;

@NonNull
public final RelativeLayout frameBottomLayout;

@NonNull
public final DotsIndicatorView indicator;

@NonNull
public final ImageView loadButton;

@NonNull
public final LinearLayout mainBottomLayout;

@NonNull
public final LinearLayout mainContainer;

@NonNull
public final RelativeLayout mainTopLayout;

@NonNull
public final TextView messageTextview;

@NonNull
public final TrumpetIconView openTrumpetButton;

@NonNull
public final ViewPager pager;

@NonNull
public final RelativeLayout pushMessageLayout;

@NonNull
public final ImageView settingsButton;

@NonNull
public final ImageView showAdButton;

@NonNull
public final ImageView upgradeButton;

/**
 * Private, and bind is its only caller. bind passes views it has already checked for null, and
 * rootView and coordinatorLayout are the same object.
 */
private ActivityMainBinding(@NonNull CoordinatorLayout rootView,
    @NonNull LinearLayout closeContainer, @NonNull Button closeMessage,
    @NonNull CoordinatorLayout coordinatorLayout, @NonNull LinearLayout customList,
    @NonNull Button filter14, @NonNull Button filter56, @NonNull Button filter78,
    @NonNull Button filter9, @NonNull Button filterAll, @NonNull LinearLayout filtersContainer,
    @NonNull RelativeLayout frameBottomLayout, @NonNull DotsIndicatorView indicator,
    @NonNull ImageView loadButton, @NonNull LinearLayout mainBottomLayout,
    @NonNull LinearLayout mainContainer, @NonNull RelativeLayout mainTopLayout,
    @NonNull TextView messageTextview, @NonNull TrumpetIconView openTrumpetButton,
    @NonNull ViewPager pager, @NonNull RelativeLayout pushMessageLayout,
    @NonNull ImageView settingsButton, @NonNull ImageView showAdButton,
    @NonNull ImageView upgradeButton) {
  this.rootView = rootView;
  this.closeContainer = closeContainer;
  this.closeMessage = closeMessage;
  this.coordinatorLayout = coordinatorLayout;
  this.customList = customList;
  this.filter14 = filter14;
  this.filter56 = filter56;
  this.filter78 = filter78;
  this.filter9 = filter9;
  this.filterAll = filterAll;
  this.filtersContainer = filtersContainer;
  this.frameBottomLayout = frameBottomLayout;
  this.indicator = indicator;
  this.loadButton = loadButton;
  this.mainBottomLayout = mainBottomLayout;
  this.mainContainer = mainContainer;
  this.mainTopLayout = mainTopLayout;
  this.messageTextview = messageTextview;
  this.openTrumpetButton = openTrumpetButton;
  this.pager = pager;
  this.pushMessageLayout = pushMessageLayout;
  this.settingsButton = settingsButton;
  this.showAdButton = showAdButton;
  this.upgradeButton = upgradeButton;
}

/**
 * Returns the CoordinatorLayout at the top of the tree, the same object as coordinatorLayout.
 */
@Override
@NonNull
public CoordinatorLayout getRoot() {
  return rootView;
}

@NonNull
public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
  return inflate(inflater, null, false);
}

@NonNull
public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
    @Nullable ViewGroup parent, boolean attachToParent) {
  // attachToRoot is false here so the inflater returns the layout's own root. If it were true, the
  // inflater would return the parent, and the cast in bind would be applied to the wrong view.
  View root = inflater.inflate(R.layout.activity_main, parent, false);
  // parent must be non-null whenever attachToParent is true.
  if (attachToParent) {
    parent.addView(root);
  }
  return bind(root);
}

@NonNull
public static ActivityMainBinding bind(@NonNull View rootView) {
  // On the first missing view, leave the block with its id and report it below.
  int id;
  // A break from any check leaves the block with id set to the view just searched for. For
  // instance, if the filter9 button is missing, the search stops right after filter7_8 succeeded
  // and reports R.id.filter9.
  missingId: {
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

    // The root is used directly because findChildViewById searches only below it. The cast throws
    // ClassCastException for any other root type.
    CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

    id = R.id.custom_list;
    LinearLayout customList = ViewBindings.findChildViewById(rootView, id);
    if (customList == null) {
      break missingId;
    }

    // Field names come from the ids with underscores dropped, so filter1_4 becomes filter14, and
    // filter5_6 and filter7_8 follow the same pattern.
    id = R.id.filter1_4;
    Button filter14 = ViewBindings.findChildViewById(rootView, id);
    if (filter14 == null) {
      break missingId;
    }

    id = R.id.filter5_6;
    Button filter56 = ViewBindings.findChildViewById(rootView, id);
    if (filter56 == null) {
      break missingId;
    }

    id = R.id.filter7_8;
    Button filter78 = ViewBindings.findChildViewById(rootView, id);
    if (filter78 == null) {
      break missingId;
    }

    id = R.id.filter9;
    Button filter9 = ViewBindings.findChildViewById(rootView, id);
    if (filter9 == null) {
      break missingId;
    }

    id = R.id.filter_all;
    Button filterAll = ViewBindings.findChildViewById(rootView, id);
    if (filterAll == null) {
      break missingId;
    }

    id = R.id.filters_container;
    LinearLayout filtersContainer = ViewBindings.findChildViewById(rootView, id);
    if (filtersContainer == null) {
      break missingId;
    }

    id = R.id.frame_bottom_layout;
    RelativeLayout frameBottomLayout = ViewBindings.findChildViewById(rootView, id);
    if (frameBottomLayout == null) {
      break missingId;
    }

    // The lookup's generic return type is inferred from this declaration, so a view of another
    // type carrying this id would fail with ClassCastException rather than return null.
    id = R.id.indicator;
    DotsIndicatorView indicator = ViewBindings.findChildViewById(rootView, id);
    if (indicator == null) {
      break missingId;
    }

    id = R.id.load_button;
    ImageView loadButton = ViewBindings.findChildViewById(rootView, id);
    if (loadButton == null) {
      break missingId;
    }

    id = R.id.main_bottom_layout;
    LinearLayout mainBottomLayout = ViewBindings.findChildViewById(rootView, id);
    if (mainBottomLayout == null) {
      break missingId;
    }

    id = R.id.main_container;
    LinearLayout mainContainer = ViewBindings.findChildViewById(rootView, id);
    if (mainContainer == null) {
      break missingId;
    }

    id = R.id.main_top_layout;
    RelativeLayout mainTopLayout = ViewBindings.findChildViewById(rootView, id);
    if (mainTopLayout == null) {
      break missingId;
    }

    id = R.id.message_textview;
    TextView messageTextview = ViewBindings.findChildViewById(rootView, id);
    if (messageTextview == null) {
      break missingId;
    }

    id = R.id.open_trumpet_button;
    TrumpetIconView openTrumpetButton = ViewBindings.findChildViewById(rootView, id);
    if (openTrumpetButton == null) {
      break missingId;
    }

    id = R.id.pager;
    ViewPager pager = ViewBindings.findChildViewById(rootView, id);
    if (pager == null) {
      break missingId;
    }

    id = R.id.push_message_layout;
    RelativeLayout pushMessageLayout = ViewBindings.findChildViewById(rootView, id);
    if (pushMessageLayout == null) {
      break missingId;
    }

    id = R.id.settings_button;
    ImageView settingsButton = ViewBindings.findChildViewById(rootView, id);
    if (settingsButton == null) {
      break missingId;
    }

    id = R.id.show_ad_button;
    ImageView showAdButton = ViewBindings.findChildViewById(rootView, id);
    if (showAdButton == null) {
      break missingId;
    }

    id = R.id.upgrade_button;
    ImageView upgradeButton = ViewBindings.findChildViewById(rootView, id);
    if (upgradeButton == null) {
      break missingId;
    }

    // Reached only when all twenty-two lookups succeeded.
    return new ActivityMainBinding((CoordinatorLayout) rootView, closeContainer, closeMessage,
        coordinatorLayout, customList, filter14, filter56, filter78, filter9, filterAll,
        filtersContainer, frameBottomLayout, indicator, loadButton, mainBottomLayout, mainContainer,
        mainTopLayout, messageTextview, openTrumpetButton, pager, pushMessageLayout, settingsButton,
        showAdButton, upgradeButton);
  }
  // Converts the failing id into its full resource name, so the exception message identifies the
  // view by name rather than by number.
  String missingId = rootView.getResources().getResourceName(id);
  throw new NullPointerException("Missing required view with ID: ".concat(missingId));
}
}
