package com.dordaren.picstitch.dropbox;

import android.widget.BaseAdapter;
import android.widget.Button;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Holder for a folder row: the folder's name and its select button.
 */
public class DropboxFolderViewHolder {

    public Button textView;
    public Button link;
    public BaseAdapter adapter = null;
    public Lock lock = new ReentrantLock();

    public Lock getLock() { return lock; }

    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
    }
}
