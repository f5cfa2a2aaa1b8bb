package com.dordaren.picstitch;

import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.concurrent.locks.Lock;

/**
 * A list row's holder. DownloaderThread loads into getImageView() the URL set as that view's tag,
 * holding getLock() while it checks that the row still shows that URL.
 */
public interface IViewHolder {
    ImageView getImageView();

    IThumbnail getPhotoEntity();

    Lock getLock();

    void setAdapter(BaseAdapter adapter);

    BaseAdapter getAdapter();
}
