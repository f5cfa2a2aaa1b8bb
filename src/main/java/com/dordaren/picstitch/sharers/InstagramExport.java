/*
 * Fixes the shared AppShareExport flow to the Instagram package and its analytics action, and
 * opens the store page when that app is missing.
 */
package com.dordaren.picstitch.sharers;

import android.app.Activity;
import android.graphics.Bitmap;

import com.dordaren.picstitch.analytics.AnalyticsEvent;
import com.dordaren.picstitch.ui.ExportDialog;

/**
 * Shares the collage directly to the Instagram app.
 */
public class InstagramExport extends AppShareExport {

    public InstagramExport(ExportDialog ed, Activity context, Bitmap bm) {
        super(ed, context, bm, "com.instagram.android", AnalyticsEvent.Action.INSTAGRAM);
    }
}
