/*
 * Saves the collage bitmap as a file on a worker thread, then reports the result with a toast
 * posted to the UI thread and calls the completion callback. canShare always allows the export,
 * and no network check is asked for.
 */
package com.dordaren.picstitch.sharers;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.widget.Toast;

import com.dordaren.picstitch.R;
import com.dordaren.picstitch.analytics.AnalyticsEvent;
import com.dordaren.picstitch.analytics.AnalyticsLogger;
import com.dordaren.picstitch.ui.ExportDialog;
import com.dordaren.picstitch.utils.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves the collage into the device's photo gallery (Pictures/PicStitch).
 */
public class AlbumExport extends PicStitchExporter {

    public AlbumExport(ExportDialog ed, Activity context, Bitmap bm) {
        super.init(ed, context, bm);

        analyticsAction = AnalyticsEvent.Action.PHOTOALBUM.toString();
    }

    @Override
    public void performExport(ExportCompleteCallback completeCallback) {
        AnalyticsLogger.logEvent(AnalyticsEvent.Category.SHARE.toString(), analyticsAction);
        Toast.makeText(context, context.getString(R.string.saving_image), Toast.LENGTH_SHORT).show();

        Runnable runExport = new Runnable() {
            @Override
            public void run() {
                // Saved under Pictures/PicStitch in the export format of the settings, then
                // handed to the media scanner so the gallery lists it.
                boolean jpg = AppUtils.imageExportFormat(context).equalsIgnoreCase("JPG");
                File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "PicStitch");
                // A millisecond timestamp in the name keeps repeated saves apart, for example
                // picstitch-1700.png and picstitch-1701.png.
                File file = new File(dir, "picstitch-" + System.currentTimeMillis() + (jpg ? ".jpg" : ".png"));
                boolean saved;
                try {
                    dir.mkdirs();
                    FileOutputStream out = new FileOutputStream(file);
                    // Quality 100 is the top JPEG setting, and PNG is lossless and ignores it.
                    // saved takes compress's own result, so a failed encode is reported as a
                    // failure.
                    saved = bmp.compress(jpg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 100, out);
                    out.close();
                    // scanFile returns at once and indexes in the background, so the toast below
                    // may show before the gallery lists the file.
                    MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, null, null);
                } catch (IOException e) {
                    e.printStackTrace();
                    saved = false;
                }
                // Copied into a final local so the UI-thread runnable can read it.
                final boolean done = saved;

                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, done ? R.string.saved_to_album : R.string.save_failed,
                                Toast.LENGTH_LONG).show();
                    }
                });

                // The callback runs on the export thread, not the UI thread, and before the queued
                // toast has necessarily shown.
                if (completeCallback != null) {
                    completeCallback.callback();
                }
            }
        };

        Thread exportThread = new Thread(runExport);
        exportThread.start();
    }

    @Override
    protected Boolean canShare() {
        // The gallery is always there.
        return true;
    }
}
