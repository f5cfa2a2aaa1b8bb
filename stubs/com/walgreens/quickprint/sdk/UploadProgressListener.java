// Stand-in for the Walgreens QuickPrint SDK (not served; the print service is not rebuilt): upload
// progress in percent per file.
package com.walgreens.quickprint.sdk;

import java.io.File;

public interface UploadProgressListener {
    void onProgress(double percent, File file);
}
