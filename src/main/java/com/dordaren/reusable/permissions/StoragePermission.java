/*
 * Runs the runtime permission flow for reading images from shared storage, choosing which
 * permissions to check and request by Android version. requestPermission shows a first-time
 * explanation or, after an earlier refusal, a denial dialog, and these lead to the system prompt
 * or the settings screen. The hosting activity must forward permission results to
 * onPermissionGranted, which counts denials in shared preferences. That count picks between
 * re-asking (fewer than two denials) and directing the user to settings (two or more). It is only
 * ever incremented here.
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

/** Storage permission handler. */
public class StoragePermission {
    /**
     * Preference key for the stored denial count, kept separate from the camera handler's count.
     */
    private static final String STORAGE_PERMISSION_DENIED_COUNT = "storagePermissionDeniedCount";
    /**
     * Distinct from the camera handler's request code, so each handler only reacts to its own
     * results.
     */
    private static final int REQUEST_PERMISSION_STORAGE = 10101;

    /** Returns whether the permission is granted, or not required on this Android version. */
    public static boolean hasPermission(Context context) {
        // Below API 23 permissions are granted at install time.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
        // From API 33 only READ_MEDIA_IMAGES is requested, so that is what is checked. Below 33
        // the read permission alone is checked, even where the write permission is requested too.
        if (Build.VERSION.SDK_INT >= 33) {
            return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED;
        } else {
            return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        }
    }

    /** Requests the permission from the user. */
    public static void requestPermission(Activity activity) {
        // A non-zero count skips the first-time explanation.
        if (hasPermissionBeenDeniedBefore(activity)) {
            showPermissionDeniedDialog(activity);
        } else {
            showPermissionExplanation(activity);
        }
    }

    private static void showPermissionExplanation(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.storage_permission)
                .setMessage(R.string.storage_permission_request)
                .setPositiveButton(R.string.ok, (dialog, id) -> {
                    requestPermissionInternal(activity);
                })
                .show();
    }

    private static void requestPermissionInternal(Activity activity) {
        // The permission set depends on the device's API level, see getStoragePermissions.
        ActivityCompat.requestPermissions(activity, getStoragePermissions(), REQUEST_PERMISSION_STORAGE);
    }

    /**
     * Returns true only for this class's request code with a granted first result. A denial or an
     * empty results array increments the count and shows a follow-up dialog. Other request codes
     * return false untouched.
     */
    public static boolean onPermissionGranted(Activity activity, int requestCode, int[] grantResults) {
        if (requestCode == REQUEST_PERMISSION_STORAGE) {
            // Only the first result is examined. Below API 29 that belongs to
            // WRITE_EXTERNAL_STORAGE, the first entry of the requested array.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                // Incrementing first means the first denial reads 1 and re-asks, and the second
                // reads 2 and points to settings.
                updatePermissionDeniedCount(activity);
                showPermissionDeniedDialog(activity);
            }
        }
        return false;
    }

    private static void showPermissionDeniedDialog(Activity activity) {
        // If the prompt has already been denied twice, direct the user to the settings screen. Otherwise, ask again.
        int permissionDeniedCount = getPermissionDeniedCount(activity);
        // Example: counts 1 re-asks, while 2, 3 and above open the settings dialog.
        if (permissionDeniedCount < 2) {
            showReRequestPermissionDialog(activity);
        } else {
            showPermissionRationaleDialog(activity);
        }
    }

    private static void showReRequestPermissionDialog(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.permission_denied)
                .setMessage(R.string.storage_permission_denied_desc)
                .setNegativeButton(R.string.continue_without_storage, null)
                .setPositiveButton(R.string.allow_permission, (dialog, id) -> {
                    requestPermissionInternal(activity);
                })
                .show();
    }

    private static void showPermissionRationaleDialog(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.permission_denied)
                .setMessage(R.string.storage_permission_rationale)
                .setNegativeButton(R.string.continue_without_permission, null)
                .setPositiveButton(R.string.settings, (dialog, id) -> {
                    Permissions.showPermissionSettings(activity);
                }).show();
    }

    /**
     * Example: API 28 requests write and read, API 30 and 32 request read only, and API 34
     * requests READ_MEDIA_IMAGES.
     */
    private static String[] getStoragePermissions() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        } else if (Build.VERSION.SDK_INT >= 33) {
            return new String[]{Manifest.permission.READ_MEDIA_IMAGES};
        } else {
            return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        }
    }

    private static int getPermissionDeniedCount(Context context) {
        // Yields 0 until a denial is recorded.
        return Permissions.getSharedPrefs(context).getInt(STORAGE_PERMISSION_DENIED_COUNT, 0);
    }

    private static void updatePermissionDeniedCount(Context context) {
        // apply() updates the in-memory preferences immediately, so the read in
        // showPermissionDeniedDialog right after sees the incremented value.
        int permissionDeniedCount = getPermissionDeniedCount(context);
        Permissions.getSharedPrefs(context)
                .edit()
                .putInt(STORAGE_PERMISSION_DENIED_COUNT, permissionDeniedCount + 1)
                .apply();
    }

    private static boolean hasPermissionBeenDeniedBefore(Context context) {
        return getPermissionDeniedCount(context) > 0;
    }
}
