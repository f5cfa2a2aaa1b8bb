/*
 * Draws the rows of a spinner that lists import sources as an icon next to a text label. Each
 * source is an Integer string resource id taken from Constants.grabberSources at the row's
 * position. getView and getDropDownView both build the row through getCustomView and then style it
 * differently. The closed spinner shows a centered row with its down arrow. Each dropdown entry
 * hides the arrow and stretches to the full width. The spinner given to the constructor decides
 * which row is drawn in the highlight color.
 */
package com.dordaren.picstitch.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dordaren.picstitch.R;
import com.dordaren.picstitch.utils.Constants;

public class GrabberAdapter extends ArrayAdapter<Integer> {
    /**
     * Read on every row build to find the selected position, so this must be the spinner that uses
     * this adapter.
     */
    private Spinner grabberSpinner;
    /**
     * The label's original colors, taken from a freshly inflated row and shared by all rows, so
     * recycled rows that were highlighted can be put back to normal.
     */
    private ColorStateList defaultLabelColors;

    public GrabberAdapter(Context context, int textViewResourceId, Integer[] objects,
            Spinner spinner) {
        super(context, textViewResourceId, objects);
        this.grabberSpinner = spinner;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View ret = getCustomView(position, convertView, parent);
        ((LinearLayout) ret).setGravity(Gravity.CENTER);
        ret.findViewById(R.id.downArrow).setVisibility(View.VISIBLE);
        return ret;
    }

    // This is for the dropdown which is customized to show the icon and text
    // side by side.
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View ret = getCustomView(position, convertView, parent);
        ret.findViewById(R.id.downArrow).setVisibility(View.GONE);
        // Padding values are raw pixels, not density-independent units.
        ret.setPadding(20, 10, 20, 10);
        // Without this, the drop down only expands as wide as necessary to fit
        // the text and icon.
        android.view.ViewGroup.LayoutParams lp = ret.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        ret.setLayoutParams(lp);
        ret.setBackgroundResource(R.color.canvas_background);
        return ret;
    }

    public View getCustomView(int position, View convertView, ViewGroup parent) {
        // The context given to the constructor must be an Activity, or this cast throws
        // ClassCastException.
        Activity activity = ((Activity) getContext());
        LayoutInflater inflater = activity.getLayoutInflater();
        View row = null;
        if (convertView == null) {
            row = inflater.inflate(R.layout.grabber_row, parent, false);
        } else {
            row = convertView;
        }

        TextView label = (TextView) row.findViewById(R.id.grabberLabel);
        // Text comes from Constants.grabberSources by position rather than from the adapter's
        // items, so that array needs at least as many entries as the adapter has.
        label.setText(Constants.grabberSources[position].intValue());
        // Colors are captured only on a fresh inflation, before any highlight is applied, so they
        // hold the layout's own color and not the highlight color.
        if (convertView == null) {
            defaultLabelColors = label.getTextColors();
        }

        // Highlight the selected text if it is the current one.
        if (grabberSpinner.getSelectedItemPosition() == position) {
            label.setTextColor(activity.getResources().getColor(R.color.whiteText));
        } else if (defaultLabelColors != null) {
            label.setTextColor(defaultLabelColors);
        }

        ImageView icon = (ImageView) row.findViewById(R.id.grabberIcon);
        // The switch is on the string resource id of the source; any id not listed here leaves the
        // icon invisible.
        switch (Constants.grabberSources[position]) {
            case R.string.import_button_camera:
                icon.setImageResource(R.drawable.camera);
                break;
            case R.string.import_button_picasa:
                icon.setImageResource(R.drawable.picasa);
                break;
            case R.string.import_button_facebook:
                icon.setImageResource(R.drawable.facebook);
                break;
            case R.string.import_button_dropbox:
                icon.setImageResource(R.drawable.dropbox);
                break;
            case R.string.import_button_photo_album:
                icon.setImageResource(R.drawable.album);
                break;
            default:
                icon.setVisibility(View.INVISIBLE);
        }
        return row;
    }
}
