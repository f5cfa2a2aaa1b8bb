/*
 * Loads list-row images on one background daemon thread, started lazily by getDownloader and
 * shared by every caller. download may be called from any thread and only queues the holder; the
 * thread takes holders in order, fetches the URL tagged on each holder's image view, and posts the
 * bitmap to the main thread. There, under the holder's lock, the tag is checked again before the
 * bitmap is set.
 */
package com.dordaren.picstitch;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.Lock;

/**
 * One background thread that loads row images. download(holder) queues the holder; the URL is the
 * tag of its image view. The bitmap is set on the main thread, and only if the row (which may have
 * been recycled meanwhile) still shows that URL.
 */
public class DownloaderThread extends Thread {
    /**
     * Created at most once, under the class lock in getDownloader, and null until the first call.
     */
    private static DownloaderThread downloader;

    /**
     * Unbounded, so download never blocks; a holder queued twice is fetched twice.
     */
    private final BlockingQueue<IViewHolder> queue = new LinkedBlockingQueue<IViewHolder>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private DownloaderThread() {
        super("DownloaderThread");
        // The loop only ends on interrupt, so being a daemon keeps this thread from holding the
        // process open.
        setDaemon(true);
    }

    public static synchronized DownloaderThread getDownloader() {
        if (downloader == null) {
            downloader = new DownloaderThread();
            downloader.start();
        }
        return downloader;
    }

    public void download(IViewHolder holder) {
        queue.add(holder);
    }

    @Override
    public void run() {
        while (true) {
            final IViewHolder holder;
            try {
                holder = queue.take();
            } catch (InterruptedException e) {
                return;
            }
            ImageView imageView = holder.getImageView();
            final Object url = imageView == null ? null : imageView.getTag();
            // Views without a tag, or with a non-String tag, are skipped without any request.
            if (!(url instanceof String)) continue;
            final Bitmap bitmap = load((String) url);
            // A failed or undecodable load is dropped, and the row keeps whatever it showed.
            if (bitmap == null) continue;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Lock lock = holder.getLock();
                    lock.lock();
                    try {
                        ImageView view = holder.getImageView();
                        // The tag is read again on the main thread: if the row was rebound to
                        // another URL during the download, this bitmap is thrown away.
                        if (url.equals(view.getTag())) view.setImageBitmap(bitmap);
                    } finally {
                        lock.unlock();
                    }
                }
            });
        }
    }

    private Bitmap load(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            InputStream in = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.w("DownloaderThread", "Could not load " + url, e);
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
