/*
 * Opens network streams and WebView loads for code tagged ADOBE_CREATIVE_SDK_LIB, passing each one
 * through CreativeInfoManager or NetworkBridge before the caller gets it. An input stream that
 * comes back from wrapInputStream as a NetworkTrackingStream on an HttpURLConnection is stored in
 * the shared NetworkBridge.connectionStreams map and attached to that connection.
 * httpUrlConnectionDisconnect later removes it from the map and detaches it, and the lookup finds
 * it only when the same connection object is passed. Output streams and response codes are
 * reported without touching the map.
 */
package com.safedk.android.internal.partials;

import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.internal.NetworkTrackingStream;
import com.safedk.android.internal.SafeDKWebAppInterface;
import com.safedk.android.utils.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

public class AdobeCreativeNetworkBridge {
    public static final String ADOBE_CREATIVE_SDK_LIB = "com.adobe.creativesdk";

    public static InputStream urlConnectionGetInputStream(java.net.URLConnection urlConnection) throws IOException {

        Logger.d("AdobeCreativeNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/AdobeCreativeNetworkBridge;->urlConnectionGetInputStream(Ljava/net/URLConnection;)Ljava/io/InputStream;");
        // The URL string and the header map are read before the body stream is opened, and both go
        // to wrapInputStream with it.
        String url = urlConnection.getURL().toString();
        Logger.d("SafeDKNetwork", "urlConnectionGetInputStream : " + url);

        Map<String,List<String>> headers = urlConnection.getHeaderFields();
        InputStream is = null;
        // A failure here is logged and rethrown, so nothing is passed to wrapInputStream.
        // The caller sees the IOException from this call.
        try {
             is = urlConnection.getInputStream();
        } catch (Throwable e) {
            Logger.d("SafeDKNetwork", "Exception in urlConnectionGetInputStream : " + e.getMessage());
            throw e;
        }

        is = CreativeInfoManager.wrapInputStream(ADOBE_CREATIVE_SDK_LIB, url, is, headers);
        // Only HTTP connections whose wrapped stream is a NetworkTrackingStream are registered;
        // any other stream is returned with no entry in connectionStreams.
        if ((urlConnection instanceof HttpURLConnection) && (is instanceof NetworkTrackingStream)) {
            Logger.d("SafeDKNetwork", "following HttpURLConnection:" + urlConnection + " and stream: " + is);
            NetworkTrackingStream nts = (NetworkTrackingStream) is;
            HttpURLConnection httpUrlConnection = (HttpURLConnection) urlConnection;
            // Keyed by the connection, so httpUrlConnectionDisconnect can find and detach this
            // stream.
            NetworkBridge.connectionStreams.put(httpUrlConnection, nts);
            nts.attachTo(httpUrlConnection);
        }
        return is;
    }

    public static OutputStream urlConnectionGetOutputStream(java.net.URLConnection urlConnection) throws IOException {
        Logger.d("AdobeCreativeNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/AdobeCreativeNetworkBridge;->urlConnectionGetOutputStream(Ljava/net/URLConnection;)Ljava/io/OutputStream;");
        // The stream is opened first, so if getOutputStream throws, the exception reaches the
        // caller and nothing is wrapped.
        OutputStream os = urlConnection.getOutputStream();
        String url = urlConnection.getURL().toString();
        Logger.d("SafeDKNetwork", "urlConnectionGetOutputStream url=" + url);
        os = CreativeInfoManager.wrapOutputStream(ADOBE_CREATIVE_SDK_LIB, url, os);
        return os;
    }

    public static int httpUrlConnectionGetResponseCode(java.net.HttpURLConnection urlConnection) throws IOException {
        Logger.d("AdobeCreativeNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/AdobeCreativeNetworkBridge;->httpUrlConnectionGetResponseCode(Ljava/net/HttpURLConnection;)I");
        int rc = urlConnection.getResponseCode();
        // Only codes 200 to 299 are reported. For 200 the body stream and headers go to
        // wrapInputStream and its return value is dropped; for 404 nothing is reported. Without an
        // exception the caller gets the code unchanged, but an IOException from getInputStream
        // here is passed on instead.
        if(rc >= 200 && rc < 300) {
            String url = urlConnection.getURL().toString();
            Logger.d("SafeDKNetwork", "httpUrlConnectionGetResponseCode url=" + url);
            CreativeInfoManager.wrapInputStream(ADOBE_CREATIVE_SDK_LIB, url, urlConnection.getInputStream(), urlConnection.getHeaderFields());
        }
        return rc;
    }
    public static void httpUrlConnectionDisconnect(java.net.HttpURLConnection urlConnection) {
        Logger.d("AdobeCreativeNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/AdobeCreativeNetworkBridge;->httpUrlConnectionDisconnect(Ljava/net/HttpURLConnection;)V");
        // Any failure in the lookup or the detach is swallowed so that disconnect below still
        // runs. A connection that was never registered gives null and is only disconnected.
        try {
            Logger.d("SafeDKNetwork", "httpUrlConnectionDisconnect");
            NetworkTrackingStream nts = NetworkBridge.connectionStreams.remove(urlConnection);
            if (nts != null) {
                nts.detach();
            }
        } catch (Throwable th) {
            //NOP
        }
        urlConnection.disconnect();
    }
    public static void webviewLoadUrl(android.webkit.WebView webView, String url) {
        Logger.d("AdobeCreativeNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/AdobeCreativeNetworkBridge;->webviewLoadUrl(Landroid/webkit/WebView;Ljava/lang/String;)V");
        Logger.d("SafeDKNetwork", "webviewLoadUrl. url: " + url + ", WebView address : " + webView.toString());

        // The request is logged and the interface injected before loadUrl, so both happen before
        // the page starts loading.
        NetworkBridge.logWebviewLoadURLRequest(ADOBE_CREATIVE_SDK_LIB, webView, url);
        SafeDKWebAppInterface.injectInterface(ADOBE_CREATIVE_SDK_LIB, webView, url);

        webView.loadUrl(url);
    }
}
