package com.dordaren.picstitch.path;

import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordaren.picstitch.IThumbnail;
import com.dordaren.picstitch.IViewHolder;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Holder for a friend row: avatar, name and, in the pick list only, a checkbox. The avatar URL
 * rides on the image view's tag; there is no thumbnail entity.
 */
public class PathFriendsViewHolder implements IViewHolder {

    public ImageView imageView;
    public TextView textView;
    public CheckBox checkBox;
    public BaseAdapter adapter = null;
    public Lock lock = new ReentrantLock();
    @Override
    public ImageView getImageView() { return imageView; }
    @Override
    public IThumbnail getPhotoEntity() { return null; }
    @Override
    public Lock getLock() { return lock; }
    @Override
    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
    }
    @Override
    public BaseAdapter getAdapter() { return adapter; }
}
