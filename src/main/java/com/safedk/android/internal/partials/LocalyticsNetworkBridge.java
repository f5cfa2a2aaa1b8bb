/*
 * Opens network streams and WebView loads for code tagged LOCALYTICS_LIB, reporting each one to
 * CreativeInfoManager or NetworkBridge before the caller gets it. A wrapped input stream that is a
 * NetworkTrackingStream on an HttpURLConnection goes into the shared
 * NetworkBridge.connectionStreams map and is attached to the connection.
 * httpUrlConnectionDisconnect removes that entry and detaches the stream before disconnecting. The
 * input method differs from the other bridges in passing on only IOException from getInputStream.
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

public class LocalyticsNetworkBridge {
    public static final String LOCALYTICS_LIB = "com.localytics.android";

    public static InputStream urlConnectionGetInputStream(java.net.URLConnection urlConnection) throws IOException {

        Logger.d("LocalyticsNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/LocalyticsNetworkBridge;->urlConnectionGetInputStream(Ljava/net/URLConnection;)Ljava/io/InputStream;");
        // The URL string and the header map are captured before the body stream is opened, and
        // both go to wrapInputStream with it.
        String url = urlConnection.getURL().toString();
        Logger.d("SafeDKNetwork", "urlConnectionGetInputStream : " + url);

        Map<String,List<String>> headers = urlConnection.getHeaderFields();
        InputStream is = null;
        // Errors are logged. An IOException is passed on to the caller; other errors are
        // swallowed, so is may still be null when it reaches wrapInputStream.
        try {
             is = urlConnection.getInputStream();
        } catch (Throwable e) {
            Logger.d("SafeDKNetwork", "Exception in urlConnectionGetInputStream : " + e.getMessage());
            if (e instanceof IOException) {
                throw (IOException) e;
            }
        }

        is = CreativeInfoManager.wrapInputStream(LOCALYTICS_LIB, url, is, headers);
        // If wrapInputStream returns anything other than a NetworkTrackingStream, including null,
        // instanceof fails and no entry is made.
        if ((urlConnection instanceof HttpURLConnection) && (is instanceof NetworkTrackingStream)) {
            Logger.d("SafeDKNetwork", "following HttpURLConnection:" + urlConnection + " and stream: " + is);
            NetworkTrackingStream nts = (NetworkTrackingStream) is;
            HttpURLConnection httpUrlConnection = (HttpURLConnection) urlConnection;
            // Keyed by the connection, so httpUrlConnectionDisconnect can later find this stream
            // and detach it.
            NetworkBridge.connectionStreams.put(httpUrlConnection, nts);
            nts.attachTo(httpUrlConnection);
        }
        return is;
    }

    public static OutputStream urlConnectionGetOutputStream(java.net.URLConnection urlConnection) throws IOException {
        Logger.d("LocalyticsNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/LocalyticsNetworkBridge;->urlConnectionGetOutputStream(Ljava/net/URLConnection;)Ljava/io/OutputStream;");
        // The stream is opened before it is wrapped, so an exception from getOutputStream reaches
        // the caller and nothing is reported.
        OutputStream os = urlConnection.getOutputStream();
        String url = urlConnection.getURL().toString();
        Logger.d("SafeDKNetwork", "urlConnectionGetOutputStream url=" + url);
        os = CreativeInfoManager.wrapOutputStream(LOCALYTICS_LIB, url, os);
        return os;
    }

    public static int httpUrlConnectionGetResponseCode(java.net.HttpURLConnection urlConnection) throws IOException {
        Logger.d("LocalyticsNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/LocalyticsNetworkBridge;->httpUrlConnectionGetResponseCode(Ljava/net/HttpURLConnection;)I");
        int rc = urlConnection.getResponseCode();

        // Only codes 200 to 299 trigger the report, so a 204 is reported and a 500 is not. The
        // stream from wrapInputStream is discarded and the caller gets only the code, unless
        // getInputStream here throws IOException.
        if(rc >= 200 && rc < 300) {
            String url = urlConnection.getURL().toString();
            Logger.d("SafeDKNetwork", "httpUrlConnectionGetResponseCode url=" + url);
            CreativeInfoManager.wrapInputStream(LOCALYTICS_LIB, url, urlConnection.getInputStream(), urlConnection.getHeaderFields());
        }
        return rc;
    }

    public static void httpUrlConnectionDisconnect(java.net.HttpURLConnection urlConnection) {
        Logger.d("LocalyticsNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/LocalyticsNetworkBridge;->httpUrlConnectionDisconnect(Ljava/net/HttpURLConnection;)V");
        // Failures in the lookup or detach are swallowed so that disconnect below always runs; an
        // unregistered connection yields null and is simply disconnected.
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
        Logger.d("LocalyticsNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/LocalyticsNetworkBridge;->webviewLoadUrl(Landroid/webkit/WebView;Ljava/lang/String;)V");
        Logger.d("SafeDKNetwork", "webviewLoadUrl. url: " + url + ", WebView address : " + webView.toString());

        // Logging and interface injection both happen before loadUrl, so they come before the page
        // load starts.
        NetworkBridge.logWebviewLoadURLRequest(LOCALYTICS_LIB, webView, url);
        SafeDKWebAppInterface.injectInterface(LOCALYTICS_LIB, webView, url);

        webView.loadUrl(url);
    }
}
