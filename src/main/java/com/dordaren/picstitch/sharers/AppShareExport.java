package com.dordaren.picstitch.sharers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.Toast;

import com.dordaren.picstitch.R;
import com.dordaren.picstitch.analytics.AnalyticsEvent;
import com.dordaren.picstitch.analytics.AnalyticsLogger;
import com.dordaren.picstitch.ui.ExportDialog;
import com.dordaren.picstitch.utils.AppUtils;

/**
 * Shares the collage directly to one app, or opens the app's store page when it is not installed.
 */
abstract class AppShareExport extends PicStitchExporter {
    private final String appPackage;

    AppShareExport(ExportDialog ed, Activity context, Bitmap bm, String appPackage, AnalyticsEvent.Action action) {
        super.init(ed, context, bm);
        this.appPackage = appPackage;
        analyticsAction = action.toString();
    }

    @Override
    public void performExport(ExportCompleteCallback completeCallback) {
        AnalyticsLogger.logEvent(AnalyticsEvent.Category.SHARE.toString(), analyticsAction);
        Toast.makeText(context, context.getString(R.string.saving_image), Toast.LENGTH_SHORT).show();

        Runnable runExport = new Runnable() {
            @Override
            public void run() {
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                // Limiting the intent to the app's package skips the chooser. canShare has
                // already confirmed the app is installed.
                share.setPackage(appPackage);
                share.putExtra(Intent.EXTRA_STREAM, AppUtils.saveTempPhoto(context, bmp));
                share.setType("image/*");
                context.startActivity(share);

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
        boolean hasApp = true;

        // A null launch intent means the app is not installed. In that case its Play Store page
        // opens instead and the export is refused.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(appPackage);
        if (launchIntent == null) {
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            marketIntent.setData(Uri.parse("market://details?id=" + appPackage));
            context.startActivity(marketIntent);
            hasApp = false;
        }

        return hasApp;
    }
}
