/*
 * Opens file streams for code tagged LOCALYTICS_LIB. The output method returns the stream that
 * CreativeInfoManager.wrapFileOutput gives back. The input method records the stream with
 * recordFileInput and returns the one it opened. Neither method keeps state.
 */
package com.safedk.android.internal.partials;

import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.utils.Logger;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class LocalyticsFilesBridge {
    
    public static final String LOCALYTICS_LIB = "com.localytics.android";

    public static FileOutputStream fileOutputStreamCtor(String path) throws FileNotFoundException {
        Logger.d("LocalyticsFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/LocalyticsFilesBridge;->fileOutputStreamCtor(Ljava/lang/String;)Ljava/io/FileOutputStream;");
        // The try guards only the logging, so a logging failure cannot block the open.
        try {
            Logger.d("SafeDKFiles", "fileOutputStreamCtor started, path = " + path);
        } catch (Throwable th) {
            Logger.d("SafeDKFiles", "fileOutputStreamCtor Exception : " + th.getMessage());
        }
        FileOutputStream fileOutput = new FileOutputStream(path);
        return CreativeInfoManager.wrapFileOutput(LOCALYTICS_LIB, path, fileOutput);
    }

    public static FileInputStream fileInputStreamCtor(String path) throws FileNotFoundException {
        Logger.d("LocalyticsFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/LocalyticsFilesBridge;->fileInputStreamCtor(Ljava/lang/String;)Ljava/io/FileInputStream;");
        Logger.d("SafeDKFiles", "fileInputStreamCtor started, path = " + path);

        // The stream is opened before it is recorded, so a missing file throws
        // FileNotFoundException and nothing is recorded. The logging above is not guarded here,
        // unlike in the output method.
        FileInputStream fin = new FileInputStream(path);
        CreativeInfoManager.recordFileInput(LOCALYTICS_LIB, fin, path);
        return fin;
    }
}
