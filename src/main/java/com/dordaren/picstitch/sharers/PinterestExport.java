/*
 * Supplies AppShareExport with the package name "com.pinterest" and the PINTEREST analytics
 * action; this class adds nothing beyond these two values.
 */
package com.dordaren.picstitch.sharers;

import android.app.Activity;
import android.graphics.Bitmap;

import com.dordaren.picstitch.analytics.AnalyticsEvent;
import com.dordaren.picstitch.ui.ExportDialog;

/**
 * Shares the collage directly to the Pinterest app.
 */
public class PinterestExport extends AppShareExport {

    public PinterestExport(ExportDialog ed, Activity context, Bitmap bm) {
        super(ed, context, bm, "com.pinterest", AnalyticsEvent.Action.PINTEREST);
    }
}
