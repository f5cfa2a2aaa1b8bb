// Stand-in for SafeDK's creative monitor (ad-monitoring SDK, not served, not rebuilt): it
// inspects no ad creative, so every stream comes back as it was given.
package com.safedk.android.analytics.brandsafety.creatives;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

public class CreativeInfoManager {
    public static FileOutputStream wrapFileOutput(String sdk, String path, FileOutputStream stream) {
        return stream;
    }

    public static void recordFileInput(String sdk, FileInputStream stream, String path) {
    }

    public static InputStream wrapInputStream(String sdk, String url, InputStream stream, Map<String, List<String>> headers) {
        return stream;
    }

    public static OutputStream wrapOutputStream(String sdk, String url, OutputStream stream) {
        return stream;
    }
}
