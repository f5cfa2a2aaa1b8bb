// Stand-in for the YouTube Android Player API (not served by any registry): why a player or a
// thumbnail could not start. Without the YouTube app the stand-in always answers SERVICE_MISSING.
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public enum YouTubeInitializationResult {
    SUCCESS,
    SERVICE_MISSING;

    public boolean isUserRecoverableError() {
        return false;
    }

    public Dialog getErrorDialog(Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("YouTube is not available on this device.")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
