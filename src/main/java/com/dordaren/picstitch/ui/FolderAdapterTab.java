/*
 * Binds each ImageFolder to a recycled or inflated cell, labelling it with the folder's name and
 * item count. The cover is shown through the base class's loadThumbnail.
 */
package com.dordaren.picstitch.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordaren.picstitch.R;
import com.dordaren.picstitch.model.ImageFolder;

import java.util.List;

/**
 * The picker's album grid: one cell per folder with its cover and "name (count)". FragmentLoadImage
 * swaps the list through the public folders field.
 */
public class FolderAdapterTab extends ThumbnailGridAdapter {
    public List<ImageFolder> folders;

    public FolderAdapterTab(Activity activity, List<ImageFolder> folders) {
        super(activity);
        this.folders = folders;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid can be shown before the folders arrive.
        return folders == null ? 0 : folders.size();
    }

    @Override
    public Object getItem(int position) {
        return folders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as is. The label and thumbnail below are set again on every
        // bind, so no stale content remains.
        View cell = convertView != null ? convertView
                : activity.getLayoutInflater().inflate(R.layout.folder_item_grid_view, parent, false);
        ImageFolder folder = folders.get(position);
        ((TextView) cell.findViewById(R.id.folder_label)).setText(folder.name + " (" + folder.getCount() + ")");
        // A ready bitmap wins; with neither a bitmap nor a URL, the no-thumbnail image is shown.
        loadThumbnail(folder.grabberName, folder.thumbnail, folder.thumbnailUrl,
                (ImageView) cell.findViewById(R.id.item_image_view_tab));
        return cell;
    }
}
