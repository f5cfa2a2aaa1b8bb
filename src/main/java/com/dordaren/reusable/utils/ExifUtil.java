/*
 * Three independent static helpers handle a photo's EXIF orientation. One applies the orientation
 * to an already decoded bitmap through a transform matrix. One reads it as degrees from a file
 * path or a content URI. One copies a fixed set of tags from a source image to an edited copy.
 * Read errors give back the input bitmap or 0, and copy errors are only logged.
 */
package com.dordaren.reusable.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.Log;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads and carries the EXIF orientation of photos.
 */
public class ExifUtil {
    private static final String TAG = "ExifUtil";

    /** The tags a saved edit keeps from its source photo. */
    private static final String[] COPIED_TAGS = {
            ExifInterface.TAG_ORIENTATION, ExifInterface.TAG_DATETIME, ExifInterface.TAG_DATETIME_ORIGINAL,
            ExifInterface.TAG_MAKE, ExifInterface.TAG_MODEL, ExifInterface.TAG_FLASH,
            ExifInterface.TAG_GPS_LATITUDE, ExifInterface.TAG_GPS_LATITUDE_REF,
            ExifInterface.TAG_GPS_LONGITUDE, ExifInterface.TAG_GPS_LONGITUDE_REF,
            ExifInterface.TAG_GPS_ALTITUDE, ExifInterface.TAG_GPS_ALTITUDE_REF,
            ExifInterface.TAG_WHITE_BALANCE, ExifInterface.TAG_EXPOSURE_TIME, ExifInterface.TAG_F_NUMBER,
            ExifInterface.TAG_FOCAL_LENGTH
    };

    /** Turns and mirrors the bitmap as the EXIF orientation of the file at path says. */
    public static Bitmap rotateBitmap(String path, Bitmap bitmap) {
        // If either argument is null, the bitmap comes back as passed and the file is not read.
        if (bitmap == null || path == null) return bitmap;
        int orientation;
        try {
            // A missing tag counts as ORIENTATION_NORMAL. That value falls to the default branch,
            // which returns the original bitmap.
            orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL: matrix.setScale(-1, 1); break;
            case ExifInterface.ORIENTATION_ROTATE_180: matrix.setRotate(180); break;
            // postScale runs after the rotation, so a flip is built as a half turn followed by a
            // horizontal mirror. Transpose and transverse likewise combine a quarter turn with
            // that mirror, which swaps width and height.
            case ExifInterface.ORIENTATION_FLIP_VERTICAL: matrix.setRotate(180); matrix.postScale(-1, 1); break;
            case ExifInterface.ORIENTATION_TRANSPOSE: matrix.setRotate(90); matrix.postScale(-1, 1); break;
            case ExifInterface.ORIENTATION_ROTATE_90: matrix.setRotate(90); break;
            case ExifInterface.ORIENTATION_TRANSVERSE: matrix.setRotate(-90); matrix.postScale(-1, 1); break;
            case ExifInterface.ORIENTATION_ROTATE_270: matrix.setRotate(-90); break;
            default: return bitmap;
        }
        try {
            // filter=true smooths the resampling. For a quarter turn, a 4000x3000 source yields a
            // 3000x4000 result.
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // The source is recycled only when a new bitmap was made. Afterwards, callers may use
            // only the returned bitmap.
            if (rotated != bitmap) bitmap.recycle();
            return rotated;
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "rotateBitmap", e);
            return bitmap;
        }
    }

    /** The clockwise rotation, in degrees (0, 90, 180 or 270), that the photo's EXIF asks for. */
    public static float getRotation(Context context, Uri uri) {
        try {
            ExifInterface exif;
            // A URI with no scheme, or with the file scheme, is read as a path. Any other scheme
            // goes through the ContentResolver.
            if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
                exif = new ExifInterface(uri.getPath());
            } else {
                try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                    if (in == null) return 0f;
                    exif = new ExifInterface(in);
                }
            }
            // getRotationDegrees turns the orientation tag into 0, 90, 180 or 270 and ignores any
            // mirroring.
            return exif.getRotationDegrees();
        } catch (Exception e) {
            return 0f;
        }
    }

    /** Copies the source photo's EXIF tags (orientation, time, camera, place) into the JPEG at dest. */
    public static void copyExif(String source, String dest) {
        try {
            ExifInterface in = new ExifInterface(source);
            ExifInterface out = new ExifInterface(dest);
            // A tag present in the source overwrites the destination's value. A tag missing from
            // the source leaves the destination's value as it was.
            for (String tag : COPIED_TAGS) {
                String value = in.getAttribute(tag);
                if (value != null) out.setAttribute(tag, value);
            }
            // saveAttributes rewrites the file at dest in place.
            out.saveAttributes();
        } catch (Exception e) {
            Log.e(TAG, "copyExif " + source + " -> " + dest, e);
        }
    }
}
