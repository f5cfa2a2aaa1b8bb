package com.dordaren.picstitch.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.torverel.ivorysdk.core.Ivory_Java;

/**
 * Whether this version of the app is too old to go on without an update.
 */
public class UpdateUtils {
    /** Remote config: the lowest version code that may run without updating (0 or unset: any). */
    public static final String MIN_VERSION_CODE_KEY = "android_min_version_code";

    public static boolean checkForUpdate(Context context) {
        long minVersionCode = Ivory_Java.Instance.RemoteConfigs.GetLongValue(MIN_VERSION_CODE_KEY, 0L);
        if (minVersionCode <= 0) return false;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.getLongVersionCode() < minVersionCode;
        } catch (Exception e) {
            return false;
        }
    }
}
