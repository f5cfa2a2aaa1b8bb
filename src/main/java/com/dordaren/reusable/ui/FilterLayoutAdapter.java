/*
 * Turns the pack lists into a flat row list: buildRows adds each pack's header and, when that pack
 * is expanded, its filters not marked disabled. Whether a pack is expanded is stored per pack name
 * in its own SharedPreferences file and otherwise follows packId or the header's groupExpanded
 * value. Binding styles headers by their colours and filters by what selectionCallback reports.
 * Tapping a header flips its stored state and rebuilds the rows, and tapping a filter passes its
 * entry to the callback and redraws every row.
 */
package com.dordaren.reusable.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dordaren.picstitch.analytics.AnalyticsEvent;
import com.dordaren.picstitch.analytics.AnalyticsLogger;
import com.dordaren.reusable.R;
import com.dordaren.reusable.activity.SuppliesPromoActivity;
import com.dordaren.reusable.remoteconfig.RemoteConfig;
import com.dordaren.reusable.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The filter bar: each pack's header (tap to expand or fold it) followed, while expanded, by its
 * filters (tap to select). The lists are FilterParser's: a pack's first entry is its header, the
 * rest are its filters. The bar's first header, "More", opens the filter shop instead.
 */
public class FilterLayoutAdapter extends RecyclerView.Adapter<FilterLayoutAdapter.ViewHolder> {

    /** One entry of a pack: filterId, filterName, filterGroup, filterConfigs, ... */
    public static class FilterDictionary extends HashMap<String, Object> {
    }

    /**
     * Reports a tapped filter and is asked on every bind whether a filter, given by id and group,
     * is drawn as selected.
     */
    public interface FilterSelectionCallback {
        void onFilterSelected(FilterDictionary filter);

        /**
         * Both values come from String.valueOf, so a missing key arrives as the text "null".
         */
        boolean isSelected(String filterId, String filterGroup);
    }

    /**
     * The row's only view is this TextView, built in code with no layout file.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView label;

        ViewHolder(TextView label) {
            super(label);
            this.label = label;
        }
    }

    /**
     * May stay null; then no filter is drawn as selected and a filter tap only redraws.
     */
    public FilterSelectionCallback selectionCallback;

    private final Activity activity;
    private final RecyclerView recyclerView;
    private final String packId;
    private final String rewardId;
    private final String apiKey;
    /**
     * Keys are "<filterName>-expanded", so two packs with the same name share one expanded state.
     */
    private final SharedPreferences expandedPrefs;
    /**
     * Each element is one pack whose first entry is its header; buildRows casts every entry to
     * FilterDictionary.
     */
    private final ArrayList<ArrayList> filterGroups = new ArrayList<>();
    /** The rows shown: headers and the filters of expanded packs. */
    private final List<FilterDictionary> rows = new ArrayList<>();

    public FilterLayoutAdapter(Activity activity, RecyclerView recyclerView, ArrayList<ArrayList> filters,
                               String packId, String rewardId, String apiKey) {
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.packId = packId;
        this.rewardId = rewardId;
        this.apiKey = apiKey;
        this.expandedPrefs = activity.getSharedPreferences("BBCAddonFilterPacks", Context.MODE_PRIVATE);
        updateFilters(filters);
    }

    /**
     * The outer list is copied but the packs inside are shared, and null leaves the bar empty.
     */
    public void updateFilters(ArrayList<ArrayList> filters) {
        filterGroups.clear();
        if (filters != null) {
            filterGroups.addAll(filters);
        }
        buildRows();
        notifyDataSetChanged();
    }

    public void clearFilters() {
        filterGroups.clear();
        rows.clear();
        notifyDataSetChanged();
    }

    /**
     * A stored choice wins. Without one, a header whose filterId equals packId ignoring case, or
     * whose groupExpanded is "yes" or "true" in any case, starts expanded. For example, filterId
     * "Vintage" with packId "vintage" opens unfolded.
     */
    private boolean isExpanded(FilterDictionary header) {
        String name = String.valueOf(header.get("filterName"));
        Object given = header.get("groupExpanded");
        boolean byDefault = (packId != null && packId.equalsIgnoreCase(String.valueOf(header.get("filterId"))))
                || "yes".equalsIgnoreCase(String.valueOf(given)) || "true".equalsIgnoreCase(String.valueOf(given));
        return expandedPrefs.getBoolean(name + "-expanded", byDefault);
    }

    @SuppressWarnings("unchecked")
    private void buildRows() {
        rows.clear();
        for (ArrayList group : filterGroups) {
            // Null or empty packs add no header and no rows.
            if (group == null || group.isEmpty()) {
                continue;
            }
            FilterDictionary header = (FilterDictionary) group.get(0);
            rows.add(header);
            if (!isExpanded(header)) {
                continue;
            }
            for (int i = 1; i < group.size(); i++) {
                FilterDictionary filter = (FilterDictionary) group.get(i);
                // Only a Boolean true hides a filter; the text "true" still shows it.
                if (!Boolean.TRUE.equals(filter.get("disabled"))) {
                    rows.add(filter);
                }
            }
        }
    }

    /**
     * A row counts as a header by holding a groupColor or path key, not by being first in its
     * pack.
     */
    private static boolean isHeader(FilterDictionary row) {
        return row.containsKey("groupColor") || row.containsKey("path");
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView label = new TextView(parent.getContext());
        // 12 dp turned into pixels, e.g. 36 px on a density-3 screen.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, parent.getResources().getDisplayMetrics());
        label.setPadding(padding, padding, padding, padding);
        label.setGravity(Gravity.CENTER);
        label.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new ViewHolder(label);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final FilterDictionary row = rows.get(position);
        holder.label.setText(String.valueOf(row.get("filterName")));
        if (isHeader(row)) {
            // Colours missing or unreadable fall back to dark grey behind white text.
            holder.label.setBackgroundColor(parseColor(row.get("groupColor"), Color.DKGRAY));
            holder.label.setTextColor(parseColor(row.get("textColor"), Color.WHITE));
            holder.label.setTypeface(Typeface.DEFAULT_BOLD);
            holder.label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first entry, "More", opens the filter shop, as the texture bar's first row
                    // opens the backgrounds shop.
                    if (holder.getAdapterPosition() == 0) {
                        // Offline, the tap only shows a toast.
                        if (!AppUtils.isOnline(activity)) {
                            Toast.makeText(activity.getApplicationContext(), R.string.no_internet_connection, Toast.LENGTH_LONG).show();
                            return;
                        }
                        Intent intent = new Intent(activity, SuppliesPromoActivity.class);
                        intent.putExtra("SUPPLIES_TITLE", activity.getResources().getString(R.string.filters_shop));
                        intent.putExtra("SUPPLIES_URL", RemoteConfig.getFilterPacksUrl());
                        intent.putExtra("SUPPLIES_TYPE", SuppliesPromoActivity.SuppliesType.SUPPLIES_TYPE_FILTER);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.slide_in_right_fast, R.anim.slide_out_left_fast);
                        AnalyticsLogger.logEvent(AnalyticsEvent.Category.PACKS.toString(), AnalyticsEvent.Action.SHOP.toString());
                        return;
                    }
                    String name = String.valueOf(row.get("filterName"));
                    // Flips the state in effect, stored or default, so the first tap on a pack
                    // that starts expanded folds it.
                    expandedPrefs.edit().putBoolean(name + "-expanded", !isExpanded(row)).apply();
                    // The row count changes, so the list is rebuilt and fully redrawn.
                    buildRows();
                    notifyDataSetChanged();
                }
            });
        } else {
            // Selection is asked anew on every bind; no selected state is kept here.
            boolean selected = selectionCallback != null
                    && selectionCallback.isSelected(String.valueOf(row.get("filterId")), String.valueOf(row.get("filterGroup")));
            holder.label.setBackgroundColor(selected ? Color.WHITE : Color.TRANSPARENT);
            holder.label.setTextColor(selected ? Color.BLACK : Color.WHITE);
            holder.label.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            holder.label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectionCallback != null) {
                        selectionCallback.onFilterSelected(row);
                    }
                    // Redraws all rows so the highlight moves off the filter selected before.
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Adds a missing "#", so "FF8800" becomes "#FF8800". A null value becomes "#null", which
     * parseColor rejects, and the fallback is returned.
     */
    private static int parseColor(Object value, int fallback) {
        try {
            String text = String.valueOf(value);
            return Color.parseColor(text.startsWith("#") ? text : "#" + text);
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }
}
