/*
 * Drives the runtime camera permission flow, where requestPermission shows an explanation dialog
 * on first use or a denial dialog after an earlier refusal, and each dialog leads to the system
 * prompt or the settings screen. The hosting activity must forward its permission results to
 * onPermissionGranted, which records each denial in shared preferences. That stored count decides
 * between asking again and sending the user to settings. The code here only ever increments the
 * count, so once it reaches two every later request goes straight to the settings dialog.
 */
package com.dordaren.reusable.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dordaren.reusable.R;

/** Camera permission handler. */
public class CameraPermission {
    /**
     * Preference key under which the number of denials is stored.
     */
    private static final String CAMERA_PERMISSION_DENIED_COUNT = "cameraPermissionDeniedCount";
    /**
     * Tags the system prompt. It differs from the storage handler's code, so each handler's
     * onPermissionGranted ignores the other's results.
     */
    private static final int REQUEST_PERMISSION_CAMERA = 10102;

    /** Returns whether the permission is granted, or not required on this Android version. */
    public static boolean hasPermission(Context context) {
        // Below API 23 the permission is granted at install time, so no runtime check applies.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /** Requests the permission from the user. */
    public static void requestPermission(Activity activity) {
        // A count above zero means the user has refused before, so the first-time explanation is
        // skipped.
        if (hasPermissionBeenDeniedBefore(activity)) {
            showPermissionDeniedDialog(activity);
        } else {
            showPermissionExplanation(activity);
        }
    }

    private static void showPermissionExplanation(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.camera_permission)
                .setMessage(R.string.camera_permission_request)
                .setPositiveButton(R.string.ok, (dialog, id) -> {
                    requestPermissionInternal(activity);
                })
                .show();
    }

    private static void requestPermissionInternal(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.CAMERA }, REQUEST_PERMISSION_CAMERA);
    }

    /**
     * Returns true only when the result carries this class's request code and the first result is
     * a grant. A denial or an empty results array bumps the count and shows a follow-up dialog.
     * Results with any other request code also return false, without side effects.
     */
    public static boolean onPermissionGranted(Activity activity, int requestCode, int[] grantResults) {
        if (requestCode == REQUEST_PERMISSION_CAMERA) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                // The count is bumped before the dialog is chosen, so the first denial reads 1 and
                // offers to ask again, and the second reads 2 and points to settings.
                updatePermissionDeniedCount(activity);
                showPermissionDeniedDialog(activity);
            }
        }
        return false;
    }

    private static void showPermissionDeniedDialog(Activity activity) {
        // If the prompt has already been denied twice, direct the user to the settings screen. Otherwise, ask again.
        int permissionDeniedCount = getPermissionDeniedCount(activity);
        if (permissionDeniedCount < 2) {
            showReRequestPermissionDialog(activity);
        } else {
            showPermissionRationaleDialog(activity);
        }
    }

    private static void showReRequestPermissionDialog(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.permission_denied)
                .setMessage(R.string.camera_permission_denied_desc)
                .setNegativeButton(R.string.continue_without_camera, null)
                .setPositiveButton(R.string.allow_permission, (dialog, id) -> {
                    requestPermissionInternal(activity);
                })
                .show();
    }

    private static void showPermissionRationaleDialog(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.permission_denied)
                .setMessage(R.string.camera_permission_rationale)
                .setNegativeButton(R.string.continue_without_permission, null)
                .setPositiveButton(R.string.settings, (dialog, id) -> {
                    Permissions.showPermissionSettings(activity);
                })
                .show();
    }

    private static int getPermissionDeniedCount(Context context) {
        // Yields 0 when no denial has been recorded yet.
        return Permissions.getSharedPrefs(context).getInt(CAMERA_PERMISSION_DENIED_COUNT, 0);
    }

    private static void updatePermissionDeniedCount(Context context) {
        // apply() writes to disk asynchronously but updates the in-memory preferences at once, so
        // the dialog choice made right after sees the new value.
        int permissionDeniedCount = getPermissionDeniedCount(context);
        Permissions.getSharedPrefs(context)
                .edit()
                .putInt(CAMERA_PERMISSION_DENIED_COUNT, permissionDeniedCount + 1)
                .apply();
    }

    private static boolean hasPermissionBeenDeniedBefore(Context context) {
        // Example: a fresh install reads 0 and shows the explanation, while any later refusal
        // makes this true.
        return getPermissionDeniedCount(context) > 0;
    }
}
