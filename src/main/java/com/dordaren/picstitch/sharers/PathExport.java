/*
 * Sends the collage to the in-app Path screen in the same steps as the Dropbox export: analytics
 * event and toast on the calling thread, then a worker thread saves a temporary photo, starts the
 * screen with its URI and calls back.
 */
package com.dordaren.picstitch.sharers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.dordaren.picstitch.R;
import com.dordaren.picstitch.analytics.AnalyticsEvent;
import com.dordaren.picstitch.analytics.AnalyticsLogger;
import com.dordaren.picstitch.path.PathActivitySendData;
import com.dordaren.picstitch.path.PathActivitySendDataTab;
import com.dordaren.picstitch.ui.ExportDialog;
import com.dordaren.picstitch.utils.AppUtils;

/**
 * Hands the collage to the in-app Path screen, which needs network access.
 */
public class PathExport extends PicStitchExporter {

    public PathExport(ExportDialog ed, Activity context, Bitmap bm) {
        super.init(ed, context, bm);

        analyticsAction = AnalyticsEvent.Action.PATH.toString();
        // Flags the export as needing network access; canShare below never refuses it.
        requiresConnection = true;
    }

    @Override
    public void performExport(ExportCompleteCallback completeCallback) {
        AnalyticsLogger.logEvent(AnalyticsEvent.Category.SHARE.toString(), analyticsAction);
        Toast.makeText(context, context.getString(R.string.saving_image), Toast.LENGTH_SHORT).show();

        Runnable runExport = new Runnable() {
            @Override
            public void run() {
                // The saved temp photo goes in EXTRA_STREAM; intent extras are too small for
                // the bitmap itself.
                final Intent intent = new Intent(context, AppUtils.isTablet(context) ? PathActivitySendDataTab.class : PathActivitySendData.class);
                intent.putExtra(Intent.EXTRA_STREAM, AppUtils.saveTempPhoto(context, bmp));
                context.startActivity(intent);

                if (completeCallback != null) {
                    completeCallback.callback();
                }
            }
        };

        // The completion callback fires on this new thread once startActivity returns, so any view
        // work in it needs the UI thread.
        Thread exportThread = new Thread(runExport);
        exportThread.start();
    }

    @Override
    protected Boolean canShare() {
        // No installed-app check, unlike AppShareExport: the target is one of this app's own
        // screens.
        return true;
    }
}
