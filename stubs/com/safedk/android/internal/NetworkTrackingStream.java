// Stand-in for SafeDK's tracked network stream (ad-monitoring SDK, not served, not rebuilt): an
// input stream that can be tied to its connection; the stand-in monitor never makes one.
package com.safedk.android.internal;

import java.io.InputStream;
import java.net.HttpURLConnection;

public abstract class NetworkTrackingStream extends InputStream {
    public abstract void attachTo(HttpURLConnection connection);

    public abstract void detach();
}
