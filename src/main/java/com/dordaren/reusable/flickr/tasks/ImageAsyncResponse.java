package com.dordaren.reusable.flickr.tasks;

import android.graphics.Bitmap;

/** Receives the image an ImageDownloadTask fetched (null when it failed). */
public interface ImageAsyncResponse {
    void processFinish(Bitmap output);
}
