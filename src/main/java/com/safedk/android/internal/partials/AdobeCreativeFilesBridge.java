/*
 * Opens file streams for code tagged ADOBE_CREATIVE_SDK_LIB: each method logs the call, opens the
 * real stream and then reports it to CreativeInfoManager under that tag. Output streams are
 * returned as whatever wrapFileOutput gives back. Input streams are recorded with recordFileInput,
 * and the stream that was opened is returned. No state is kept here; the tag string is the only
 * link between these calls and the manager.
 */
package com.safedk.android.internal.partials;

import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class AdobeCreativeFilesBridge {
    
    /**
     * Library tag passed as the first argument of every CreativeInfoManager call in this class.
     */
    public static final String ADOBE_CREATIVE_SDK_LIB = "com.adobe.creativesdk";

    public static FileOutputStream fileOutputStreamCtor(File file) throws FileNotFoundException {
        Logger.d("AdobeCreativeFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/AdobeCreativeFilesBridge;->fileOutputStreamCtor(Ljava/io/File;)Ljava/io/FileOutputStream;");
        // The try covers only the logging, so a logging failure never stops the file from opening.
        // A null file is logged as "NA" but is still passed to the constructor below.
        try {
            String path = "NA";
            if(file != null) {
                path = file.getPath();
            }
            Logger.d("SafeDKFiles", "fileOutputStreamCtor started, file = " + path);
        } catch (Throwable th) {
            Logger.d("SafeDKFiles", "fileOutputStreamCtor Exception : " + th.getMessage());
        }

        FileOutputStream fout = new FileOutputStream(file);
        // The stream is opened before it is reported, so a FileNotFoundException reaches the
        // caller and nothing is wrapped.
        return CreativeInfoManager.wrapFileOutput(ADOBE_CREATIVE_SDK_LIB, file.getPath(), fout);
    }

    public static FileOutputStream fileOutputStreamCtor(String path) throws FileNotFoundException {
        Logger.d("AdobeCreativeFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/AdobeCreativeFilesBridge;->fileOutputStreamCtor(Ljava/lang/String;)Ljava/io/FileOutputStream;");
        try {
            Logger.d("SafeDKFiles", "fileOutputStreamCtor started, path = " + path);
        } catch (Throwable th) {
            Logger.d("SafeDKFiles", "fileOutputStreamCtor Exception : " + th.getMessage());
        }
        FileOutputStream fileOutput = new FileOutputStream(path);
        return CreativeInfoManager.wrapFileOutput(ADOBE_CREATIVE_SDK_LIB, path, fileOutput);
    }

    public static FileInputStream fileInputStreamCtor(String path) throws FileNotFoundException {
        Logger.d("AdobeCreativeFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/AdobeCreativeFilesBridge;->fileInputStreamCtor(Ljava/lang/String;)Ljava/io/FileInputStream;");
        Logger.d("SafeDKFiles", "fileInputStreamCtor started, path = " + path);

        FileInputStream fin = new FileInputStream(path);
        // The manager's return value is not used here, unlike in the output methods, so the caller
        // gets the same FileInputStream that was opened.
        CreativeInfoManager.recordFileInput(ADOBE_CREATIVE_SDK_LIB, fin, path);
        return fin;
    }
}
