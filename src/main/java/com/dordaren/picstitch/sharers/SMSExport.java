/*
 * Sends the stitched bitmap to the default messaging app as an image attachment. preExport checks
 * the connection only when requiresConnection is set. It then calls canShare and runs
 * performExport only if both checks pass. performExport logs the share and shows a toast, then
 * saves a temporary photo and launches the messaging intent on a new thread, so the caller returns
 * at once. Alerts raised from that thread are posted back with runOnUiThread.
 */
package com.dordaren.picstitch.sharers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.provider.Telephony;
import android.widget.Toast;

import com.dordaren.picstitch.R;
import com.dordaren.picstitch.analytics.AnalyticsEvent;
import com.dordaren.picstitch.analytics.AnalyticsLogger;
import com.dordaren.picstitch.ui.ExportDialog;
import com.dordaren.picstitch.utils.AppUtils;

public class SMSExport extends PicStitchExporter {

    public SMSExport(ExportDialog ed, Activity context, Bitmap bm) {
        super.init(ed, context, bm);

        // The same action tag is passed to isConnected in preExport and to the share event in
        // performExport.
        analyticsAction = AnalyticsEvent.Action.SMS.toString();
    }

    @Override
    public void preExport(final ExportCompleteCallback completeCallback) {
        if (!requiresConnection || isConnected(analyticsAction)) {
            if (canShare()) {
                performExport(completeCallback);
            }
        }
    }

    @Override
    public void performExport(ExportCompleteCallback completeCallback) {
        AnalyticsLogger.logEvent(AnalyticsEvent.Category.SHARE.toString(), analyticsAction);
        Toast.makeText(context, context.getString(R.string.saving_image), Toast.LENGTH_SHORT).show();

        Runnable runExport = new Runnable() {
            @Override
            public void run() {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        String defaultSMSPackageName = Telephony.Sms.getDefaultSmsPackage(context);
                        // The default package is read again on this thread even though canShare
                        // checked it. A null result here ends the export with an alert, and
                        // completeCallback is not called.
                        if (defaultSMSPackageName == null) {
                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AppUtils.showAlert(context, context.getResources().getString(R.string.error_no_smsapp));
                                }
                            });
                            return;
                        }
                        // The intent is limited to the default messaging app, so the image goes
                        // out through SMS/MMS.
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        // Setting the package restricts the send intent to that one app. If that
                        // app cannot handle it, startActivity throws ActivityNotFoundException,
                        // which is caught below.
                        shareIntent.setPackage(defaultSMSPackageName);

                        shareIntent.putExtra(Intent.EXTRA_STREAM, AppUtils.saveTempPhoto(context, bmp, true));
                        shareIntent.setType("image/jpeg");
                        context.startActivity(shareIntent);
                    } else {
                        // Before KitKat there is no default SMS app API, so open the messaging view directly
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.putExtra(Intent.EXTRA_STREAM, AppUtils.saveTempPhoto(context, bmp, true));
                        i.setType("image/jpeg");
                        i.setType("vnd.android-dir/mms-sms");
                        context.startActivity(i);
                    }

                    // completeCallback runs on the export thread, not the UI thread, and only
                    // after startActivity returned without throwing.
                    if (completeCallback != null) {
                        completeCallback.callback();
                    }

                } catch (ActivityNotFoundException e) {
                    // On this path completeCallback is never called, and the user sees the same
                    // alert as in the null-package case.
                    e.printStackTrace();
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.showAlert(context, context.getResources().getString(R.string.error_no_smsapp));
                        }
                    });
                }
            }
        };

        Thread exportThread = new Thread(runExport);
        exportThread.start();
    }

    @Override
    protected Boolean canShare() {
        // This runs on the caller's thread, so the alert is shown directly. Before KitKat there is
        // no default package to query, so sharing is always allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String defaultSMSPackageName = Telephony.Sms.getDefaultSmsPackage(context);
            if (defaultSMSPackageName == null) {
                AppUtils.showAlert(context, context.getResources().getString(R.string.error_no_smsapp));
                return false;
            }
        }

        return true;
    }
}
