/*
 * Binds each ImageItem to a cell and marks it as checked by comparing paths with the selected
 * list. Items are not compared by object identity.
 */
package com.dordaren.picstitch.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dordaren.picstitch.R;
import com.dordaren.picstitch.model.ImageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The picker's photo grid: one cell per image, checked when its path is among the selected images.
 * The camera tile (path "CAMERA_ACTION") shows the camera icon. FragmentLoadImage swaps the list
 * through the public images field.
 */
public class ImageAdapterTab extends ThumbnailGridAdapter {
    public List<ImageItem> images;
    /**
     * Held by reference, so changes the caller makes to this list show up on the next redraw.
     */
    private final ArrayList<ImageItem> selected;

    public ImageAdapterTab(Activity activity, List<ImageItem> images, ArrayList<ImageItem> selected) {
        super(activity);
        this.images = images;
        this.selected = selected;
    }

    @Override
    public int getCount() {
        return images == null ? 0 : images.size();
    }

    @Override
    public Object getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View cell = convertView != null ? convertView
                : activity.getLayoutInflater().inflate(R.layout.preview_item_grid_view, parent, false);
        ImageItem item = images.get(position);
        ImageView imageView = (ImageView) cell.findViewById(R.id.item_image_view_tab);
        // The camera tile always shows the fixed icon and never fetches a thumbnail.
        if ("CAMERA_ACTION".equals(item.path)) {
            imageView.setImageResource(R.drawable.camera);
        } else {
            loadThumbnail(item.grabberName, item.thumbnail, item.thumbnailUrl, imageView);
        }
        // Visibility is set both ways on every bind because a recycled cell may still show the
        // previous item's check mark.
        cell.findViewById(R.id.checked_image).setVisibility(isSelected(item) ? View.VISIBLE : View.GONE);
        return cell;
    }

    /**
     * Runs a linear scan per bound cell. Selected entries with a null path are skipped, so an item
     * whose path is null never shows as checked.
     */
    private boolean isSelected(ImageItem item) {
        for (ImageItem s : selected) {
            if (s.path != null && s.path.equals(item.path)) return true;
        }
        return false;
    }
}
