package com.dordaren.picstitch.sharers;

import android.app.Activity;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.Toast;

import com.dordaren.picstitch.R;
import com.dordaren.picstitch.analytics.AnalyticsEvent;
import com.dordaren.picstitch.analytics.AnalyticsLogger;
import com.dordaren.picstitch.ui.ExportDialog;

/**
 * Saves the collage into the device's photo gallery.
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
                // Inserts the image into the shared MediaStore gallery; null means it was not saved.
                final String uri = MediaStore.Images.Media.insertImage(context.getContentResolver(), bmp,
                        context.getString(R.string.app_name), null);

                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, uri != null ? R.string.saved_to_album : R.string.save_failed,
                                Toast.LENGTH_LONG).show();
                    }
                });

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
