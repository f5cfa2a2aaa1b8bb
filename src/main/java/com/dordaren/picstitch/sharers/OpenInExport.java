/*
 * Saves the collage as a temp photo on a worker thread and offers it through a chooser of apps
 * that take images. Any such app can receive it, and canShare always allows the export.
 */
package com.dordaren.picstitch.sharers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.dordaren.picstitch.R;
import com.dordaren.picstitch.analytics.AnalyticsEvent;
import com.dordaren.picstitch.analytics.AnalyticsLogger;
import com.dordaren.picstitch.ui.ExportDialog;
import com.dordaren.picstitch.utils.AppUtils;

/**
 * Offers the collage to any app that opens images.
 */
public class OpenInExport extends PicStitchExporter {

    public OpenInExport(ExportDialog ed, Activity context, Bitmap bm) {
        super.init(ed, context, bm);

        analyticsAction = AnalyticsEvent.Action.OTHER.toString();
    }

    @Override
    public void performExport(ExportCompleteCallback completeCallback) {
        AnalyticsLogger.logEvent(AnalyticsEvent.Category.SHARE.toString(), analyticsAction);
        Toast.makeText(context, context.getString(R.string.saving_image), Toast.LENGTH_SHORT).show();

        Runnable runExport = new Runnable() {
            @Override
            public void run() {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/*");
                share.putExtra(Intent.EXTRA_STREAM, AppUtils.saveTempPhoto(context, bmp));
                // No package is set; the user picks the app from the chooser.
                context.startActivity(Intent.createChooser(share, context.getString(R.string.open_in_chooser_title)));

                // Fires as soon as the chooser is started, not after an app has taken the image,
                // and it runs on the export thread.
                if (completeCallback != null) {
                    completeCallback.callback();
                }
            }
        };

        // saveTempPhoto writes the file on this thread, which keeps that work off the UI thread.
        Thread exportThread = new Thread(runExport);
        exportThread.start();
    }

    @Override
    protected Boolean canShare() {
        // The chooser lists whatever apps can take the image.
        return true;
    }
}
