package com.dordaren.reusable.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;

/** What the permission handlers share: their store and the way to the app's system settings. */
public class Permissions {
    private static final String PREFS_NAME = "BBCPermissions";

    /** Holds the denial counts of the permission handlers. */
    public static SharedPreferences getSharedPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Opens this app's page in the system settings, where the user can grant a denied permission. */
    public static void showPermissionSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
