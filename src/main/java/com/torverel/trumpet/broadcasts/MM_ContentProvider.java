/*
 * Uses a content provider's onCreate as a startup hook that registers the broadcast receiver for
 * the app process. It serves no data: every query-style method returns null or 0. The receiver is
 * registered as not exported, so broadcasts from other apps do not reach it.
 */
package com.torverel.trumpet.broadcasts;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

public final class MM_ContentProvider extends ContentProvider {

    @Override
    public boolean onCreate() {

        Context context = getContext();

        MM_BroadcastReceiver broadcastReceiver = new MM_BroadcastReceiver();
        IntentFilter broadcastFilter = new IntentFilter(MM_BroadcastReceiver.SDK_BROADCAST_FILTER);

        // The cast expects getContext to be the Application object. Any other context type throws
        // here.
        Application app = (Application) context;

        // The receiver is registered on the application context and stays registered for as long
        // as that context lives.
        ContextCompat.registerReceiver(app, broadcastReceiver, broadcastFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        return true;

    }

    /**
     * Queries return null, and insert, delete and update change nothing, reporting null or 0 rows.
     */
    @Nullable
    @Override
    public Cursor query(
        @NonNull Uri uri,
        @Nullable String[] projection,
        @Nullable String selection,
        @Nullable String[] selectionArgs,
        @Nullable String sortOrder
    ) {
        return null;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        return null;
    }

    @Override
    public int delete(
            @NonNull Uri uri,
            @Nullable String selection,
            @Nullable String[] selectionArgs
    ) {
        return 0;
    }

    @Override
    public int update(
            @NonNull Uri uri,
            @Nullable ContentValues values,
            @Nullable String selection,
            @Nullable String[] selectionArgs
    ) {
        return 0;
    }

}
