// Stand-in for SafeDK's shared network bridge (ad-monitoring SDK, not served, not rebuilt): the
// connections whose streams are tracked, and a log line for each page a web view loads.
package com.safedk.android.internal.partials;

import android.webkit.WebView;

import com.safedk.android.internal.NetworkTrackingStream;
import com.safedk.android.utils.Logger;

import java.net.HttpURLConnection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NetworkBridge {
    public static final Map<HttpURLConnection, NetworkTrackingStream> connectionStreams = new ConcurrentHashMap<>();

    public static void logWebviewLoadURLRequest(String sdk, WebView webView, String url) {
        Logger.d("SafeDKNetwork", sdk + " web view loads " + url);
    }
}
