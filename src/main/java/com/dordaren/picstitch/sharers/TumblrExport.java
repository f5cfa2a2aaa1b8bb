/*
 * Hands the stitched bitmap to an in-app activity. The constructor sets requiresConnection, so the
 * inherited export flow checks connectivity before sharing, and canShare always returns true.
 * performExport logs the share and shows a toast. It then saves a temporary photo on a new thread
 * and starts the activity with that photo in EXTRA_STREAM.
 */
package com.dordaren.picstitch.sharers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.dordaren.picstitch.R;
import com.dordaren.picstitch.analytics.AnalyticsEvent;
import com.dordaren.picstitch.analytics.AnalyticsLogger;
import com.dordaren.picstitch.tumblr.TumblrActivity;
import com.dordaren.picstitch.ui.ExportDialog;
import com.dordaren.picstitch.utils.AppUtils;

public class TumblrExport extends PicStitchExporter {

    public TumblrExport(ExportDialog ed, Activity context, Bitmap bm) {
        super.init(ed, context, bm);

        analyticsAction = AnalyticsEvent.Action.TUMBLR.toString();
        requiresConnection = true;
    }

    @Override
    public void performExport(ExportCompleteCallback completeCallback) {
        AnalyticsLogger.logEvent(AnalyticsEvent.Category.SHARE.toString(), analyticsAction);
        Toast.makeText(context, context.getString(R.string.saving_image), Toast.LENGTH_SHORT).show();

        Runnable runExport = new Runnable() {
            @Override
            public void run() {
                /* Hand the saved image to the Tumblr activity.*/
                final Intent intent = new Intent(context, TumblrActivity.class);
                intent.putExtra(Intent.EXTRA_STREAM, AppUtils.saveTempPhoto(context, bmp));
                context.startActivity(intent);

                // The callback runs on this worker thread as soon as startActivity returns, not
                // when the launched activity finishes.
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
        return true;
    }
}
