/*
 * Lists project files from the app's files directory and sorts them newest first. Each cell shows
 * the PNG that sits next to its JSON file. After every reload the adapter calls back into
 * ProjectsActivity, which reads the new projectFiles.
 */
package com.dordaren.picstitch.ui;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dordaren.picstitch.utils.AppUtils;
import com.dordaren.reusable.utils.Constants;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The saved projects (<saveName>.json in the files dir), newest first, each shown by its preview
 * <saveName>.png. In manage mode a selected cell is marked by its background.
 */
public class ProjectAdapter extends BaseAdapter {

    public static class ViewHolder {
        public ImageView imageView;
    }

    private final ProjectsActivity activity;
    public File[] projectFiles = new File[0];

    public ProjectAdapter(ProjectsActivity activity) {
        this.activity = activity;
        updateProjectsList();
    }

    public void updateProjectsList() {
        // Accepts only names with the project prefix and a ".json" ending. listFiles returns null
        // when the directory cannot be read, and that case becomes an empty array.
        File[] files = activity.getFilesDir().listFiles((dir, name) -> name.startsWith(Constants.PROJECT_PREFIX) && name.endsWith(".json"));
        projectFiles = files == null ? new File[0] : files;
        // Sorts by modification time in descending order, so the most recently saved project gets
        // position 0.
        Arrays.sort(projectFiles, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        // Runs on construction too, so the activity must be ready to update its empty label before
        // this adapter exists.
        activity.maybeShowEmptyLabel();
    }

    @Override
    public int getCount() {
        return projectFiles.length;
    }

    @Override
    public Object getItem(int position) {
        return projectFiles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            holder.imageView = new ImageView(activity);
            // The 150 px size is given for a 768 px shorter screen side; on a 1080 px side it
            // becomes round(150 × 1080 / 768) = 211.
            int size = AppUtils.calculateScaledValue(150);
            holder.imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
            holder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            int padding = AppUtils.calculateScaledValue(8);
            holder.imageView.setPadding(padding, padding, padding, padding);
            convertView = holder.imageView;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Derives the preview path by swapping the extension. If that PNG is missing or cannot be
        // decoded, decodeFile returns null and the cell shows no image.
        String preview = projectFiles[position].getPath().replace(".json", ".png");
        holder.imageView.setImageBitmap(BitmapFactory.decodeFile(preview));
        // Selection is keyed by position in the sorted array, and it only counts while manage mode
        // is on.
        boolean selected = activity.manageMode && activity.selectedPositions.contains(position);
        // Set on every bind, to transparent as well, so a recycled cell does not keep an earlier
        // highlight.
        holder.imageView.setBackgroundColor(selected ? Color.parseColor("#ff00ddff") : Color.TRANSPARENT);
        return convertView;
    }
}
