/*
 * Shares a downscaled copy of the stitched bitmap, with a fixed hashtag caption, to the single app
 * package named in the intent. canShare looks up that package's launch intent. If there is none,
 * it opens the store listing and returns false. performExport logs the share and shows a toast,
 * then scales, saves and sends on a new thread.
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

public class TwitterExport extends PicStitchExporter {

    public TwitterExport(ExportDialog ed, Activity context, Bitmap bm) {
        super.init(ed, context, bm);

        analyticsAction = AnalyticsEvent.Action.TWITTER.toString();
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

                // The divisor is the larger ratio truncated to an int (at least 1), so both sides shrink by the
                // same whole factor. For example, 1800x1200 gives ratios 3.0 and 2.0, divisor 3,
                // and a 600x400 result. 1500x1000 gives 2.5, divisor 2, and a 750x500 result.
                int longestScale = Math.max(1, (int) Math.max(scaleWidth, scaleHeight));

                // Integer division drops remainders, so 1501 pixels with a divisor of 2 gives 750.
                // When both sides are under 600, the divisor is 1 and the size is kept.
                int newWidth = bmp.getWidth() / longestScale;
                int newHeight = bmp.getHeight() / longestScale;
                // The false argument turns off bilinear filtering for this resize.
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bmp, newWidth, newHeight, false);
                String caption = "#picstitch";

                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.setPackage("com.twitter.android");
                share.putExtra(Intent.EXTRA_TEXT, caption);
                // Only the scaled copy is saved and sent; the original bmp is left as it is.
                share.putExtra(Intent.EXTRA_STREAM, AppUtils.saveTempPhoto(context, scaledBitmap));
                share.setType("image/*");
                context.startActivity(share);

                // Closes the editor's loading indicator once the target is launched.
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

        // A null launch intent means the package is not installed or has no launcher entry.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.twitter.android");
        if (launchIntent == null) {
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK lets the store page open as its own task. Once it is opened, false is
            // returned so no share intent is built.
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            marketIntent.setData(Uri.parse("market://details?id=com.twitter.android"));
            context.startActivity(marketIntent);
            hasInternet = false;
        }

        return hasInternet;
    }
}
