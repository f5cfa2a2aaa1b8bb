package com.dordaren.picstitch.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The collage app's helpers on top of the shared ones (device, purchase state, files, bitmaps):
 * scaling, progress and alert UI, shared photos, service sign-in tokens and the one-off packs.
 */
public class AppUtils extends com.dordaren.reusable.utils.AppUtils {
    private static final String TAG = "AppUtils";

    /** calculateScaledValue sizes are given for a screen whose shorter side is this many pixels. */
    private static final float REFERENCE_SCREEN_SIDE = 768f;

    public static final String PREF_TEXTURES_PURCHASE = "texturesPurchase";
    public static final String PREF_EXPORT_FORMAT = "imageExportFormat";
    public static final String PREF_DROPBOX_TOKEN = "dropboxToken";
    public static final String PREF_GOOGLE_PLUS_TOKEN = "googlePlusToken";
    public static final String PREF_GOOGLE_PLUS_ACCOUNT = "googlePlusAccount";
    public static final String PREF_LATEST_NEWS_ITEM = "latestNewsItem";
    public static final String PREF_TIME_LAST_SHARE = "timeLastShare";

    /** Store prices of the one-off packs, as the store formats them. */
    public static String layoutsPackPrice;
    public static String bordersPackPrice;

    private static ProgressDialog progressDialog;
    private static final Map<String, View> progressViews = new HashMap<>();

    // ---- scaling ----

    /** value, given for a 768-pixel screen side, scaled to this screen. */
    public static int calculateScaledValue(int value) {
        return Math.round(calculateScaledValue((float) value));
    }

    public static float calculateScaledValue(float value) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        int side = Math.min(metrics.widthPixels, metrics.heightPixels);
        if (side <= 0) return value;
        return value * side / REFERENCE_SCREEN_SIDE;
    }

    // ---- progress and alerts (any thread) ----

    /** A modal spinner over the activity, until dismissProgressDialog(activity). */
    public static void showProgressDialog(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (activity.isFinishing()) return;
                if (progressDialog != null && progressDialog.isShowing()) return;
                progressDialog = new ProgressDialog(activity);
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        });
    }

    public static void dismissProgressDialog(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (progressDialog != null) {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        Log.e(TAG, "dismissProgressDialog", e);
                    }
                    progressDialog = null;
                }
            }
        });
    }

    /** A small spinner drawn over view (e.g. a photo being downloaded), kept under key. */
    public static void showProgressDialog(final Activity activity, final View view, final String key) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
                if (content == null || progressViews.containsKey(key)) return;
                int[] viewPos = new int[2];
                int[] contentPos = new int[2];
                view.getLocationInWindow(viewPos);
                content.getLocationInWindow(contentPos);
                ProgressBar spinner = new ProgressBar(activity);
                spinner.setIndeterminate(true);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(view.getWidth(), view.getHeight(), Gravity.TOP | Gravity.LEFT);
                params.leftMargin = viewPos[0] - contentPos[0];
                params.topMargin = viewPos[1] - contentPos[1];
                content.addView(spinner, params);
                progressViews.put(key, spinner);
            }
        });
    }

    public static void dismissProgressDialog(final Activity activity, final String key) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                View spinner = progressViews.remove(key);
                if (spinner != null && spinner.getParent() != null) {
                    ((ViewGroup) spinner.getParent()).removeView(spinner);
                }
            }
        });
    }

    /** A plain message with an OK button. Call on the UI thread. */
    public static void showAlert(Context context, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    // ---- shared photos ----

    /** "JPG" or "PNG": the format the user picked for exported images (PNG by default). */
    public static String imageExportFormat(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_EXPORT_FORMAT, "PNG");
    }

    /** Writes bmp in the export format to a shared temporary file and returns its file: Uri (null on failure). */
    public static Uri saveTempPhoto(Context context, Bitmap bmp) {
        return saveTempPhoto(context, bmp, imageExportFormat(context).equalsIgnoreCase("JPG"));
    }

    /** Writes bmp (JPEG when jpeg, else PNG) to a shared temporary file and returns its file: Uri (null on failure). */
    public static Uri saveTempPhoto(Context context, Bitmap bmp, boolean jpeg) {
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File file = new File(dir, "picstitch_share" + (jpeg ? ".jpg" : ".png"));
        try (OutputStream out = new FileOutputStream(file)) {
            bmp.compress(jpeg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 100, out);
            return Uri.fromFile(file);
        } catch (Exception e) {
            Log.e(TAG, "saveTempPhoto", e);
            return null;
        }
    }

    // ---- one-off packs ----

    public static boolean getTexturesPurchase(Context context) {
        return prefs(context).getBoolean(PREF_TEXTURES_PURCHASE, false);
    }

    public static void setTexturesPurchase(Context context, boolean purchased) {
        prefs(context).edit().putBoolean(PREF_TEXTURES_PURCHASE, purchased).apply();
    }

    public static void setLayoutsPackPrice(String price) {
        layoutsPackPrice = price;
    }

    public static void setBordersPackPrice(String price) {
        bordersPackPrice = price;
    }

    // ---- service sign-in ----

    public static String getDropboxToken(Context context) {
        return prefs(context).getString(PREF_DROPBOX_TOKEN, null);
    }

    public static void setDropboxToken(Context context, String token) {
        prefs(context).edit().putString(PREF_DROPBOX_TOKEN, token).apply();
    }

    public static void removeDropboxToken(Context context) {
        prefs(context).edit().remove(PREF_DROPBOX_TOKEN).apply();
    }

    public static String getGooglePlusToken(Context context) {
        return prefs(context).getString(PREF_GOOGLE_PLUS_TOKEN, null);
    }

    public static void setGooglePlusToken(Context context, String token) {
        prefs(context).edit().putString(PREF_GOOGLE_PLUS_TOKEN, token).apply();
    }

    public static void removeGooglePlusToken(Context context) {
        prefs(context).edit().remove(PREF_GOOGLE_PLUS_TOKEN).apply();
    }

    public static String getGooglePlusAccount(Context context) {
        return prefs(context).getString(PREF_GOOGLE_PLUS_ACCOUNT, null);
    }

    public static void setGooglePlusAccount(Context context, String account) {
        prefs(context).edit().putString(PREF_GOOGLE_PLUS_ACCOUNT, account).apply();
    }

    public static void removeGooglePlusAccount(Context context) {
        prefs(context).edit().remove(PREF_GOOGLE_PLUS_ACCOUNT).apply();
    }

    // ---- news feed and sharing ----

    /** The highest news feed item id the user has seen. */
    public static void setLatestNewsItem(Context context, Integer nid) {
        prefs(context).edit().putInt(PREF_LATEST_NEWS_ITEM, nid).apply();
    }

    /** Records now as the time of the last share (ms since the epoch). */
    public static void setTimeLastShare(Context context) {
        prefs(context).edit().putLong(PREF_TIME_LAST_SHARE, System.currentTimeMillis()).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
