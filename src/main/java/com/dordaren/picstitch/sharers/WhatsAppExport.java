/*
 * Shares a downscaled copy of the stitched bitmap with a hashtag caption, sending it only to the
 * app package set on the intent. canShare checks that package for a launch intent. If it has none,
 * canShare opens its store listing and returns false. performExport logs the share and shows a
 * toast, then does the scaling, saving and launch on a new thread.
 */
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

public class WhatsAppExport extends PicStitchExporter {

    public WhatsAppExport(ExportDialog ed, Activity context, Bitmap bm) {
        super.init(ed, context, bm);

        analyticsAction = AnalyticsEvent.Action.WHATSAPP.toString();
    }

    @Override
    public void performExport(ExportCompleteCallback completeCallback) {
        AnalyticsLogger.logEvent(AnalyticsEvent.Category.SHARE.toString(), analyticsAction);
        Toast.makeText(context, context.getString(R.string.saving_image), Toast.LENGTH_SHORT).show();

        Runnable runExport = new Runnable() {
            @Override
            public void run() {
                final int maxWidthHeight = 600;

                double scaleWidth = (double) bmp.getWidth() / maxWidthHeight;
                double scaleHeight = (double) bmp.getHeight() / maxWidthHeight;

                // The divisor is the larger side ratio against 600, truncated and never below 1.
                // For example, 4000x3000 gives 6.67 and 5.0, so the divisor is 6 and the result is
                // 666x500. An image of 500x300 gives ratios under 1, so the divisor is 1 and the
                // size is kept.
                int longestScale = Math.max(1, (int) Math.max(scaleWidth, scaleHeight));

                int newWidth = bmp.getWidth() / longestScale;
                int newHeight = bmp.getHeight() / longestScale;
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bmp, newWidth, newHeight, false);
                String caption = "#picstitch";
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.setPackage("com.whatsapp");
                share.putExtra(Intent.EXTRA_STREAM, AppUtils.saveTempPhoto(context, scaledBitmap));
                share.putExtra(Intent.EXTRA_TEXT, caption);
                share.setType("image/*");
                // The caption and image go in one ACTION_SEND intent, and the receiving app
                // decides how to use EXTRA_TEXT.
                context.startActivity(share);

                // This callback runs on the worker thread, right after the launch returns.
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
        boolean hasInternet = true;

        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.whatsapp");
        // A missing launch intent leads to the store page and a false result, so nothing is sent.
        if (launchIntent == null) {
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            marketIntent.setData(Uri.parse("market://details?id=com.whatsapp"));
            context.startActivity(marketIntent);
            hasInternet = false;
        }

        return hasInternet;
    }
}
