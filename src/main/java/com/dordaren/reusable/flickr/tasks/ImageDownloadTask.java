/*
 * Fetches only urls[0], with 15-second connect and read timeouts, and decodes the body with
 * BitmapFactory. onPostExecute then hands the bitmap to the delegate on the UI thread. Any
 * exception gives the delegate null.
 */
package com.dordaren.reusable.flickr.tasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the image at the given URL off the UI thread and hands it to the delegate.
 */
public class ImageDownloadTask extends AsyncTask<String, Void, Bitmap> {
    public ImageAsyncResponse delegate;

    public ImageDownloadTask(ImageAsyncResponse delegate) {
        this.delegate = delegate;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            InputStream in = connection.getInputStream();
            // The inner finally closes the stream before the outer finally disconnects, including
            // when decoding throws.
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.e("ImageDownloadTask", "Error downloading image", e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        // delegate is a public field, so it can be cleared before the task ends; the result is
        // then dropped.
        if (delegate != null) {
            delegate.processFinish(result);
        }
    }
}
