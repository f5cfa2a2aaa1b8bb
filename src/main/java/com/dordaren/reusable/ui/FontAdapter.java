package com.dordaren.reusable.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Lists font files of the assets (e.g. "fonts/impact.ttf"), each name drawn in its own font.
 */
public class FontAdapter extends ArrayAdapter<String> {

    public FontAdapter(Context context, List<String> fontPaths) {
        super(context, android.R.layout.simple_list_item_1, fontPaths);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        String path = getItem(position);
        view.setText(path.substring(path.lastIndexOf('/') + 1).replaceFirst("\\.[^.]*$", ""));
        try {
            view.setTypeface(Typeface.createFromAsset(getContext().getAssets(), path));
        } catch (RuntimeException e) {
            view.setTypeface(Typeface.DEFAULT);
        }
        return view;
    }
}
