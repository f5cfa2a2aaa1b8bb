/*
 * Prepares the stitched bitmap for an in-app activity. canShare accepts exactly seven collage
 * aspect ratios and shows an alert for any other. The constructor sets requiresConnection.
 * performExport logs the share and shows a toast. On a new thread it then shrinks the bitmap and
 * inserts it into MediaStore. It starts the activity with the returned path and a product group
 * code chosen from the current aspect ratio.
 */
package com.dordaren.picstitch.sharers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.dordaren.picstitch.R;
import com.dordaren.picstitch.analytics.AnalyticsEvent;
import com.dordaren.picstitch.analytics.AnalyticsLogger;
import com.dordaren.picstitch.layoutmanagement.CollageAspect;
import com.dordaren.picstitch.ui.ExportDialog;
import com.dordaren.picstitch.ui.WalgreensActivity;
import com.dordaren.picstitch.utils.AppUtils;
import com.dordaren.picstitch.utils.Constants;

import java.io.ByteArrayOutputStream;

public class WalgreensExport extends PicStitchExporter {

    public WalgreensExport(ExportDialog ed, Activity context, Bitmap bm) {
        super.init(ed, context, bm);

        analyticsAction = AnalyticsEvent.Action.WALGREENS.toString();
        requiresConnection = true;
    }

    @Override
    public void performExport(ExportCompleteCallback completeCallback) {
        AnalyticsLogger.logEvent(AnalyticsEvent.Category.SHARE.toString(), analyticsAction);
        Toast.makeText(context, context.getString(R.string.saving_image), Toast.LENGTH_SHORT).show();

        Runnable runExport = new Runnable() {
            @Override
            public void run() {
                Bitmap scaledBitmap = bmp;

                // The divisor depends on AppUtils.tabletSize. Below 6, both sides are halved;
                // otherwise they are cut to a third. For example, 3000x2000 becomes 1500x1000 or
                // 1000x666, since integer division drops the remainder.
                if (AppUtils.tabletSize(context) < 6) {
                    scaledBitmap = Bitmap.createScaledBitmap(bmp, bmp.getWidth()/2, bmp.getHeight()/2, false);
                } else {
                    scaledBitmap = Bitmap.createScaledBitmap(bmp, bmp.getWidth()/3, bmp.getHeight()/3, false);
                }

                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                // insertImage stores the scaled copy under the title "Title" and returns its
                // content URI as a string, or null if the insert fails. That string is what the
                // activity receives as pathBitmap.
                String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), scaledBitmap, "Title", null);

                // Each check below reads the static CollageAspect ratio again. The portrait and
                // landscape forms of one ratio map to the same code, and any other ratio leaves
                // the value empty.
                String productGroupID = "";

                if (CollageAspect.getAspectRatio().equals(Constants.AspectRatio.AspectRatio4x6) ||
                        CollageAspect.getAspectRatio().equals(Constants.AspectRatio.AspectRatio6x4))
                    productGroupID = "COL01";
                if (CollageAspect.getAspectRatio().equals(Constants.AspectRatio.AspectRatio5x7) ||
                        CollageAspect.getAspectRatio().equals(Constants.AspectRatio.AspectRatio7x5))
                    productGroupID = "COL02";
                if (CollageAspect.getAspectRatio().equals(Constants.AspectRatio.AspectRatio4x5) ||
                        CollageAspect.getAspectRatio().equals(Constants.AspectRatio.AspectRatio5x4))
                    productGroupID = "COL03";
                if (CollageAspect.getAspectRatio().equals(Constants.AspectRatio.AspectRatio1x1))
                    productGroupID = "COL04";

                Bundle extras = new Bundle();
                extras.putString("pathBitmap", path);
                extras.putString("productGroupID", productGroupID);
                // The values travel as string extras under the keys pathBitmap and productGroupID,
                // so the launched activity must read those exact keys.
                Intent intent = new Intent(context, WalgreensActivity.class);
                intent.putExtras(extras);
                context.startActivity(intent);

                // Closes the editor's loading indicator once the target is launched.
                if (completeCallback != null) {
                    // As in the other exporters, the callback fires on this worker thread after
                    // the activity launch returns.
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

        // The accepted set here is exactly the set of ratios that get a product group code in
        // performExport. Adding a ratio in one place needs a matching change in the other.
        if (!CollageAspect.getAspectRatio().equals(Constants.AspectRatio.AspectRatio1x1) &&
                !CollageAspect.getAspectRatio().equals(Constants.AspectRatio.AspectRatio6x4) &&
                !CollageAspect.getAspectRatio().equals(Constants.AspectRatio.AspectRatio4x6) &&
                !CollageAspect.getAspectRatio().equals(Constants.AspectRatio.AspectRatio7x5) &&
                !CollageAspect.getAspectRatio().equals(Constants.AspectRatio.AspectRatio5x7) &&
                !CollageAspect.getAspectRatio().equals(Constants.AspectRatio.AspectRatio5x4) &&
                !CollageAspect.getAspectRatio().equals(Constants.AspectRatio.AspectRatio4x5)) {

            AppUtils.showAlert(context, context.getResources().getString(R.string.wrong_aspect_walgreens));
            hasInternet = false;
        }

        return hasInternet;
    }
}
