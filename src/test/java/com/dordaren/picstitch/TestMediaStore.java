/*
 * Keeps an in-memory table of media rows so tests can list image files without a device scanner.
 * Tests call put, which sends one image row through the content resolver to the external files
 * URI. insert numbers and stores that row, and query hands back only image rows, newest first,
 * holding just the requested columns. The rows list is the one shared state, and every read or
 * write of it is synchronized.
 */
package com.dordaren.picstitch;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The media store of a test device: images put in it show up in the picker's albums, newest first. */
public class TestMediaStore extends ContentProvider {
    /**
     * Rows in insertion order; a row's index plus one is its _ID.
     */
    private final List<ContentValues> rows = new ArrayList<>();

    /** Puts an image file into the media store as the media scanner would. */
    public static void put(android.content.Context context, String path, long dateAdded) {
        ContentValues v = new ContentValues();
        v.put(MediaStore.Files.FileColumns.DATA, path);
        v.put(MediaStore.Files.FileColumns.DATE_ADDED, dateAdded);
        v.put(MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        context.getContentResolver().insert(MediaStore.Files.getContentUri("external"), v);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        // IDs are 1-based and come from the list size before adding, so the first row gets 1 and
        // the second gets 2. The returned URI ends in that same number.
        row.put(MediaStore.Files.FileColumns._ID, rows.size() + 1);
        rows.add(row);
        return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        List<ContentValues> found = new ArrayList<>();
        for (ContentValues row : rows) {
            if (row.getAsInteger(MediaStore.Files.FileColumns.MEDIA_TYPE) == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) found.add(row);
        }
        // Sorts by DATE_ADDED in descending order by comparing b before a, so rows added at 100
        // and 200 come back as 200, then 100. The caller's selection, arguments and sort order are
        // not used.
        Collections.sort(found, (a, b) -> Long.compare(b.getAsLong(MediaStore.Files.FileColumns.DATE_ADDED), a.getAsLong(MediaStore.Files.FileColumns.DATE_ADDED)));
        MatrixCursor cursor = new MatrixCursor(projection);
        for (ContentValues row : found) {
            Object[] values = new Object[projection.length];
            // A column the row does not hold comes back as null in that cell.
            for (int i = 0; i < projection.length; i++) values[i] = row.get(projection[i]);
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
