/*
 * Holds the views of one list row, a text view and a check box, together with a per-holder lock
 * and the adapter that set itself on it. The holder has no image or thumbnail, so those two
 * getters always return null.
 */
package com.dordaren.picstitch.tumblr;

import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordaren.picstitch.IThumbnail;
import com.dordaren.picstitch.IViewHolder;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class TumblrBlogsViewHolder implements IViewHolder {

    public TextView textView;
    public CheckBox checkBox;
    public BaseAdapter adapter = null;
    /**
     * Each holder gets its own lock when it is created, and getLock always hands out this same
     * instance.
     */
    public Lock lock = new ReentrantLock();
    @Override
    public ImageView getImageView() { return null; }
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
