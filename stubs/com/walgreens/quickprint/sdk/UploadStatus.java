// Stand-in for the Walgreens QuickPrint SDK (not served; the print service is not rebuilt): the
// outcome of one uploaded file (200 stored, else the error code).
package com.walgreens.quickprint.sdk;

import java.io.File;

public class UploadStatus {

    private final File file;
    private final int statusCode;

    UploadStatus(File file, int statusCode) {
        this.file = file;
        this.statusCode = statusCode;
    }

    public File getFile() {
        return file;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
