/*
 * Lists the saved project files in a grid and switches between an open mode, where tapping a
 * project loads it into CollageActivity, and a manage mode, where taps toggle a selection that the
 * manage button can delete after a confirmation dialog. The mode lives in manageMode and the
 * chosen grid positions in selectedPositions; each refresh of the adapter's file list clears that
 * selection, because positions are only meaningful against the list they were taken from. A local
 * broadcast receiver, registered in onResume and unregistered in onPause, triggers those refreshes
 * when projects are saved. A slider with seven steps stores how long projects are kept before they
 * are removed automatically, and that removal runs on each pause.
 */
package com.dordaren.picstitch.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dordaren.picstitch.CollageActivity;
import com.dordaren.picstitch.R;
import com.dordaren.picstitch.model.CollageContainerManager;
import com.dordaren.picstitch.model.CollageDefinition;
import com.dordaren.picstitch.utils.PSAppUtils;
import com.dordaren.picstitch.analytics.AnalyticsEvent;
import com.dordaren.picstitch.analytics.AnalyticsLogger;
import com.dordaren.reusable.utils.AppUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * This activity will list the users saved projects so they can open them for
 * editing.
 */
public class ProjectsActivity extends FragmentActivity {

    /**
     * Grid list of projects.
     */
    public GridView gridView;

    /**
     * Text shown if no projects exist.
     */
    public TextView emptyText;

    /**
     * Label that allows the user to manage projects.
     */
    public TextView manageButton;

    /**
     * Label that allows the user to cancel selection mode.
     */
    public TextView cancelButton;

    /**
     * The project list adapter.
     */
    public ProjectAdapter projectAdapter = null;

    /**
     * True if the activity is in manage mode.
     */
    public boolean manageMode;

    /**
     * Indexes of selected project.
     */
    public ArrayList<Integer> selectedPositions;

    /**
     * Created once on first resume and then reused, so the same instance is registered on each
     * resume and unregistered on each pause.
     */
    private BroadcastReceiver projectsReceiver;

    public RelativeLayout autoRemoveLayout; // The remove option layout
    /**
     * Holds the tip text; its bottom margin is moved to make room for autoRemoveLayout in manage
     * mode.
     */
    public RelativeLayout bottomTipLayout;
    public SeekBar autoRemoveSlider;
    public TextView autoremoveLabel;
    public TextView tipText;

    /**
     * Bottom margin of bottomTipLayout as set by the layout file, read before hideRemoveOptions
     * zeroes it, so that showRemoveOptions can restore it.
     */
    public int bottomTipOffset;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_projects);

        // The activity always opens in the open mode with nothing selected.
        manageMode = false;
        selectedPositions = new ArrayList<Integer>();

        autoRemoveLayout = (RelativeLayout)findViewById(R.id.projects_manage_remove_layout);
        bottomTipLayout = (RelativeLayout)findViewById(R.id.projects_bottom_layout);
        // The margin must be captured here, before hideRemoveOptions(false) further down sets it
        // to 0, or the offset would be lost.
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams)bottomTipLayout.getLayoutParams();
        bottomTipOffset = p.bottomMargin;

        autoremoveLabel = (TextView)findViewById(R.id.autoremove_label);
        autoRemoveSlider = (SeekBar)findViewById(R.id.autoremove_slider);
        autoRemoveSlider.setProgress(0);
        autoRemoveSlider.incrementProgressBy(1);
        // Progress runs from 0 to 6, one step per entry in updateSliderLabel.
        autoRemoveSlider.setMax(6);
        final int currentPos = PSAppUtils.autoRemoveProjectPeriod(this);
        // The stored period is applied in a posted runnable, which runs after onCreate has
        // attached the listener below, so the listener fires, sets the label again and writes back
        // the same value.
        autoRemoveSlider.post(new Runnable() { public void run() { autoRemoveSlider.setProgress(currentPos);}});
        // Sets the label directly so it is right even before the posted progress update runs.
        updateSliderLabel(currentPos);
        autoRemoveSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStartTrackingTouch(SeekBar seekBar) {}
            public void onStopTrackingTouch(SeekBar seekBar) {}
            // Every change, whether by the user or from code, is saved at once as the auto-remove
            // period.
            public void onProgressChanged(SeekBar seekBar, int position, boolean fromUser) {
                updateSliderLabel(position);
                PSAppUtils.setAutoRemoveProjectPeriod(ProjectsActivity.this, position);
            }
        });

        // The activity starts in the open mode, so the remove options are hidden at once, without
        // animation.
        hideRemoveOptions(false);

        tipText=(TextView)findViewById(R.id.projects_tip);
        emptyText = (TextView)findViewById(R.id.empty_label); // Text overlay shown if no projects found
        cancelButton = (TextView)findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.v("Projects", "Cancel tapped");
                selectMode();
                if(projectAdapter != null)
                    runOnUiThread(new Runnable() {
                        public void run() {
                            projectAdapter.notifyDataSetChanged();
                        }
                    });
            }
        });
        // The cancel button is shown only in manage mode; manageMode makes it visible and
        // selectMode hides it again.
        cancelButton.setVisibility(View.GONE);

        manageButton = (TextView)findViewById(R.id.manage_button); // Manage/Remove menu item
        // Acts as a two-step button: the first tap enters manage mode, and a tap in manage mode
        // asks to delete the current selection.
        manageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.v("Projects", "Manage tapped");
                if(!manageMode) {
                    manageMode();

                    AnalyticsLogger.logEvent(AnalyticsEvent.Category.PROJECTS.toString(),
                            AnalyticsEvent.Action.MANAGE.toString());
                }
                else {
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which){
                                // Deletes the files, then reloads the list, which now has fewer
                                // entries; if none are left, the activity drops back to the open
                                // mode because there is nothing to manage.
                                case DialogInterface.BUTTON_POSITIVE:
                                    removeSelectedItems();
                                    maybeHighlightAction();
                                    projectAdapter.updateProjectsList();
                                    if (projectAdapter.projectFiles.length == 0)
                                        selectMode();
                                    if(projectAdapter != null)
                                        runOnUiThread(new Runnable() { public void run() { projectAdapter.notifyDataSetChanged(); } });
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    //No button clicked
                                    break;
                            }
                        }
                    };
                    // The count is the number of selected grid cells, for example 3 after three
                    // cells have been tapped once.
                    String message = "Permenantly remove "+selectedPositions.size()+" items?";
                    AlertDialog.Builder builder = new AlertDialog.Builder(ProjectsActivity.this,
                            R.style.Theme_AppCompat_Dialog_Alert);
                    builder.setTitle("Confirm");
                    builder.setMessage(message);
                    builder.setPositiveButton("Yes", dialogClickListener).setNegativeButton("No", dialogClickListener).show();

                    AnalyticsLogger.logEvent(AnalyticsEvent.Category.PROJECTS.toString(),
                            AnalyticsEvent.Action.REMOVE.toString());
                }
            }
        });

        gridView = (GridView)findViewById(R.id.ProjectsGrid);
        gridView.setDrawSelectorOnTop(false);
        projectAdapter = new ProjectAdapter(ProjectsActivity.this);
        gridView.setAdapter(projectAdapter);
        // On tablet, we'll use 6 columns for grid
        if(AppUtils.isTablet(this))
            gridView.setNumColumns(6);
        // In manage mode a tap toggles the cell's selection; in the open mode it opens the
        // project.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if(manageMode) {
                    // The row view carries its ViewHolder as a tag, so the highlight can be
                    // changed in place without rebuilding the row.
                    ProjectAdapter.ViewHolder holder = (ProjectAdapter.ViewHolder)view.getTag();
                    if(selectedPositions.contains(position)) {
                        holder.imageView.setBackgroundColor(Color.parseColor("#00000000"));
                        // The position is boxed on purpose: remove(int) would remove the entry at
                        // that index instead of the matching value.
                        selectedPositions.remove(new Integer(position));
                    }
                    else {
                        holder.imageView.setBackgroundColor(Color.parseColor("#ff00ddff"));
                        selectedPositions.add(new Integer(position));
                    }
                    maybeHighlightAction();
                }
                else {
                    File project = (File)projectAdapter.getItem(position);
                    // The former layout state is cleared so CollageActivity starts from the loaded
                    // definition alone.
                    CollageContainerManager.getInstance().setStateLayoutFormer(null);
                    // Read the entire collage definition and load it
                    CollageDefinition defn = CollageDefinition.load((ProjectsActivity.this).getApplicationContext(), project.getName());
                    // A definition saved without a name takes it from the file name, e.g.
                    // "beach.json" becomes "beach".
                    if(defn.saveName == null)
                        defn.saveName = project.getName().replace(".json","");
                    // CollageActivity receives the project through this singleton rather than
                    // through the Intent, so the definition must be stored before the activity
                    // starts.
                    CollageContainerManager.getInstance().setSavedDefinition(defn);
                    Intent i = new Intent(getApplicationContext(),
                            CollageActivity.class);

                    // Close this activity and reset
                    finish();

                    // Start CollageActivity in a state where it picks up the saved definition
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_in_right_fast, R.anim.slide_out_left_fast);

                    AnalyticsLogger.logEvent(AnalyticsEvent.Category.PROJECTS.toString(),
                            AnalyticsEvent.Action.OPEN.toString());
                }
            }
        });

        AnalyticsLogger.logEvent(AnalyticsEvent.Category.PROJECTS.toString(),
                AnalyticsEvent.Action.LOADED.toString());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Projects may have been added or removed while the activity was paused, so the list is
        // reloaded and the old selection discarded.
        if(projectAdapter != null)
        {
            projectAdapter.updateProjectsList();
            // Positions may refer to a different list now, so the selection is dropped.
            selectedPositions.clear();
            maybeHighlightAction();
            runOnUiThread(new Runnable() { public void run() { projectAdapter.notifyDataSetChanged(); } });
        }
        // Registers the receiver again; onPause unregisters it, so the two calls stay paired.
        initProjectsNotification();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregister since the activity is paused.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(projectsReceiver);
        // Old projects are removed on each pause, using the period stored by the slider.
        PSAppUtils.autoRemoveOldProjects(this.getApplicationContext());
    }

    /**
     * Maps slider positions 0 to 6 onto retention periods running from one day to never; any other
     * value leaves the label unchanged.
     */
    public void updateSliderLabel(int pos) {
        switch(pos) {
            case(0): { autoremoveLabel.setText(getString(R.string.autoremove_1day)); } break;
            case(1): { autoremoveLabel.setText(getString(R.string.autoremove_3days)); } break;
            case(2): { autoremoveLabel.setText(getString(R.string.autoremove_1week)); } break;
            case(3): { autoremoveLabel.setText(getString(R.string.autoremove_1month)); } break;
            case(4): { autoremoveLabel.setText(getString(R.string.autoremove_3months)); } break;
            case(5): { autoremoveLabel.setText(getString(R.string.autoremove_6months)); } break;
            case(6): { autoremoveLabel.setText(getString(R.string.autoremove_never)); } break;
        }
    }
    /**
     * Register a receiver for annoucements from model that more projects have had been saved.
     */
    private void initProjectsNotification() {
        // Create a new Receiver object
        if(projectsReceiver == null) {
            // Runs the same refresh as onResume whenever a "projectNotify" local broadcast
            // arrives, and is registered for that action just below.
            projectsReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if(projectAdapter != null) {
                        projectAdapter.updateProjectsList();
                        // Positions may refer to a different list now, so the selection is dropped.
                        selectedPositions.clear();
                        maybeHighlightAction();
                        runOnUiThread(new Runnable() {
                            public void run() {
                                projectAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            };
        }
        // Register the BroadcastReceiver
        LocalBroadcastManager.getInstance(ProjectsActivity.this).registerReceiver((projectsReceiver), new IntentFilter("projectNotify"));
    }

    /**
     * With anim false the margin is set to 0 at once; with anim true the same value is set on each
     * frame of a 300 ms animation, so the end result is the same.
     */
    public void hideRemoveOptions(boolean anim) {
        if(!anim) {
            autoRemoveLayout.setVisibility(View.GONE);
            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams)bottomTipLayout.getLayoutParams();
            p.bottomMargin=0;
            bottomTipLayout.setLayoutParams(p);
        }
        else
            {
            autoRemoveLayout.setVisibility(View.GONE);
            Animation animation = new Animation() {
                @Override
                public void applyTransformation(float interpolatedTime, Transformation t) {
                    RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams)bottomTipLayout.getLayoutParams();
                    p.bottomMargin=0;
                    bottomTipLayout.setLayoutParams(p);
                }
            };
            animation.setDuration(300);
            bottomTipLayout.startAnimation(animation);
        }
    }

    /**
     * Shows the auto-remove controls and puts the tip layout's bottom margin back to the offset
     * taken in onCreate, setting it on each frame of a 300 ms animation.
     */
    public void showRemoveOptions(){
        autoRemoveLayout.setVisibility(View.VISIBLE);

        Animation animation = new Animation() {
            @Override
            public void applyTransformation(float interpolatedTime, Transformation t) {
                RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams)bottomTipLayout.getLayoutParams();
                p.bottomMargin=bottomTipOffset;
                bottomTipLayout.setLayoutParams(p);
            }
        };
        animation.setDuration(300);
        bottomTipLayout.startAnimation(animation);
    }

    /**
     * The empty label shows, and managing is disabled, when there is no adapter or no project
     * files.
     */
    public void maybeShowEmptyLabel() {
        if (projectAdapter == null || projectAdapter.projectFiles.length == 0) {
            emptyText.setVisibility(View.VISIBLE);
            manageButton.setEnabled(false);
        } else {
            emptyText.setVisibility(View.GONE);
            manageButton.setEnabled(true);
        }
    }

    /**
     * In manage mode the button is highlighted only when something is selected to delete; in the
     * open mode it is grey when there is nothing to manage and white otherwise.
     */
    public void maybeHighlightAction() {
        if(manageMode) {
            if(!selectedPositions.isEmpty()) {
                manageButton.setTextColor(getResources().getColor(R.color.collage_label_color_selected));
            }
            else
                manageButton.setTextColor(getResources().getColor(R.color.gray));
        }
        else {
            if(projectAdapter.projectFiles.length == 0)
                manageButton.setTextColor(getResources().getColor(R.color.gray));
            else
                manageButton.setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * Each position is looked up in the adapter's current list, so the list must not have changed
     * since the selection was made, which is why every reload clears it.
     */
    private void removeSelectedItems() {
        for(Integer pos : selectedPositions) {
            File item = (File)projectAdapter.getItem(pos);
            item.delete();
            // The preview image sits next to the project file with a .png ending, e.g.
            // "/files/beach.json" goes with "/files/beach.png".
            String previewImage = item.getPath().replace(".json", ".png");
            File imageFile = new File(previewImage);
            imageFile.delete();
            Log.v("Project", "Deleted " + item.getName());
        }
        selectedPositions.clear();
    }

    private void selectMode() {
        manageMode = false;
        hideRemoveOptions(true);
        // The button slides down by its own height, gets its label changed while out of view, then
        // slides back, so the text never changes in plain sight.
        manageButton.animate().translationY(manageButton.getHeight()).setDuration(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                manageButton.setText(R.string.manage_label);
                // Slide it back into view
                manageButton.animate().translationY(0).setDuration(300).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }
                });
            }
        });
        tipText.animate().translationY(tipText.getHeight()).setDuration(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                tipText.setText(R.string.projects_tip);
                tipText.animate().translationY(0).setDuration(300).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }
                });
            }
        });

        // Cancel slides down and is hidden; its translation is then reset so manageMode can place
        // it from a known starting point.
        cancelButton.animate().translationY(cancelButton.getHeight()).setDuration(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                cancelButton.setVisibility(View.GONE);
                cancelButton.setTranslationY(0);
            }
        });

        // The grid's own selector comes back in the open mode; in manage mode it is transparent so
        // that the per-cell backgrounds show the selection.
        gridView.setSelector(android.R.color.holo_blue_bright);
        maybeHighlightAction();
        // Selection is cleared after the highlight is worked out, but in the open mode the
        // highlight does not depend on the selection, so the order does not change the color.
        selectedPositions.clear();

        if(projectAdapter != null)
            runOnUiThread(new Runnable() { public void run() { projectAdapter.notifyDataSetChanged(); } });
    }

    /**
     * The reverse of selectMode: it shows the remove options, relabels the button as remove,
     * changes the tip and brings in cancel.
     */
    private void manageMode() {

        manageMode = true;
        showRemoveOptions();
        manageButton.animate().translationY(manageButton.getHeight()).setDuration(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                manageButton.setText(R.string.remove_label);

                manageButton.animate().translationY(0).setDuration(300).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }
                });
            }
        });

        tipText.animate().translationY(tipText.getHeight()).setDuration(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                tipText.setText(R.string.select_tip);
                tipText.animate().translationY(0).setDuration(300).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }
                });
            }
        });

        cancelButton.setVisibility(View.VISIBLE);
        // Cancel starts one height above its place and slides down into view.
        cancelButton.setTranslationY(-cancelButton.getHeight());
        cancelButton.animate().translationY(0).setDuration(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        maybeHighlightAction();
        if(projectAdapter != null)
            runOnUiThread(new Runnable() { public void run() { projectAdapter.notifyDataSetChanged(); } });
    }

    // Animation on back performed
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.d("Unique","onBackPressed");
        // Uses the reverse of the slide used when opening a project, so going back reads as the
        // opposite direction.
        overridePendingTransition(R.anim.slide_in_left_fast, R.anim.slide_out_right_fast);
    }
}
