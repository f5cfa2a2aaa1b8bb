/*
 * Opens a FileOutputStream for code tagged DEVSMART_LIB, logs the path, and returns whatever
 * CreativeInfoManager.wrapFileOutput makes of the stream; no state is kept.
 */
package com.safedk.android.internal.partials;

import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class DevsmartLibFilesBridge {

    public static final String DEVSMART_LIB = "com.devsmart.android";

    public static FileOutputStream fileOutputStreamCtor(File file) throws FileNotFoundException {
        Logger.d("DevsmartLibFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/DevsmartLibFilesBridge;->fileOutputStreamCtor(Ljava/io/File;)Ljava/io/FileOutputStream;");
        // Only the logging is guarded. A null file shows as "NA" in the log and is still handed to
        // the constructor.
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
        // A FileNotFoundException from opening is passed on before any wrapping happens.
        return CreativeInfoManager.wrapFileOutput(DEVSMART_LIB, file.getPath(), fout);
    }
}
