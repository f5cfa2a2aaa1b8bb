// Stand-in for the Walgreens QuickPrint SDK (not served; the print service is not rebuilt): upload
// callbacks, delivered on the main thread.
package com.walgreens.quickprint.sdk;

import java.io.File;
import java.util.ArrayList;

public interface UploadStatusListener {
    void onSuccess(File file);

    void onError(WagCheckoutContextException e, File file);

    void onComplete(ArrayList<UploadStatus> statuses);

    void onCancelUpload();
}
