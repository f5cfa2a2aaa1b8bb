/*
 * Stand-in for TwoWayView (org.lucasr.twowayview.widget, the RecyclerView-based 1.0 line): no
 * registry serves it (Maven Central has only the AdapterView-based 0.1.4, without this package).
 * A RecyclerView that lays its items out in one horizontal row.
 */
package org.lucasr.twowayview.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class TwoWayView extends RecyclerView {

    public TwoWayView(Context context) {
        this(context, null);
    }

    public TwoWayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    }
}
