package com.dordaren.picstitch.sharers;

import android.app.Activity;
import android.graphics.Bitmap;

import com.dordaren.picstitch.R;
import com.dordaren.picstitch.analytics.AnalyticsEvent;
import com.dordaren.picstitch.analytics.AnalyticsLogger;
import com.dordaren.picstitch.ui.ExportDialog;
import com.dordaren.picstitch.utils.AppUtils;

/**
 * Base of every share target. The export dialog calls preExport; when the target can take the
 * image, the dialog's performExport shows the loading indicator and runs this exporter's
 * performExport, whose callback closes it again.
 */
public abstract class PicStitchExporter {

    public interface ExportCompleteCallback {
        void callback();
    }

    protected ExportDialog exportDialog;
    protected Activity context;
    protected Bitmap bmp;
    protected String analyticsAction = AnalyticsEvent.Action.OTHER.toString();
    protected boolean requiresConnection = false;

    protected void init(ExportDialog ed, Activity context, Bitmap bm) {
        this.exportDialog = ed;
        this.context = context;
        this.bmp = bm;
    }

    /**
     * Checks the connection when the target needs one and asks the target whether it can share,
     * then shows the interstitial when one is ready and hands the export to the dialog.
     */
    public void preExport(final ExportCompleteCallback completeCallback) {
        if (!requiresConnection || isConnected(analyticsAction)) {
            if (canShare()) {
                if (exportDialog.isAdReady()) {
                    exportDialog.showInterstitialAd();
                }
                exportDialog.performExport(completeCallback);
            }
        }
    }

    public abstract void performExport(ExportCompleteCallback completeCallback);

    protected abstract Boolean canShare();

    /**
     * False when the device is offline; the user is told and the failure is logged for the target.
     */
    boolean isConnected(String analyticsAction) {
        if (!AppUtils.isOnline(context)) {
            AnalyticsLogger.logEvent(AnalyticsEvent.Category.ERROR.toString(), analyticsAction, AnalyticsEvent.Label.NO_CONNECTION.toString());
            AppUtils.showAlert(context, context.getString(R.string.no_internet_connection));
            return false;
        }
        return true;
    }
}
