/*
 * Fixes the shared AppShareExport flow to the Flickr package and its analytics action, and opens
 * that app's store page when it is not installed.
 */
package com.dordaren.picstitch.sharers;

import android.app.Activity;
import android.graphics.Bitmap;

import com.dordaren.picstitch.analytics.AnalyticsEvent;
import com.dordaren.picstitch.ui.ExportDialog;

/**
 * Shares the collage directly to the Flickr app.
 */
public class FlickrExport extends AppShareExport {

    public FlickrExport(ExportDialog ed, Activity context, Bitmap bm) {
        super(ed, context, bm, "com.yahoo.mobile.client.android.flickr", AnalyticsEvent.Action.FLICKR);
    }
}
