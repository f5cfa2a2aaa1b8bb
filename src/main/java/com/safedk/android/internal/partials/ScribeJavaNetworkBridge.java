/*
 * Reports network streams and response codes for code tagged ORG_SCRIBE_LIB to CreativeInfoManager
 * before handing them to the caller. An input stream that comes back wrapped as a
 * NetworkTrackingStream on an HttpURLConnection is put into the shared
 * NetworkBridge.connectionStreams map and attached to the connection, the same map the other
 * network bridges use for removal on disconnect. Output streams are wrapped and returned. Response
 * codes are returned unchanged after a success code triggers a report.
 */
package com.safedk.android.internal.partials;

import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.internal.NetworkTrackingStream;
import com.safedk.android.utils.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

public class ScribeJavaNetworkBridge {
    public static final String ORG_SCRIBE_LIB = "org.scribe";

    public static InputStream urlConnectionGetInputStream(java.net.URLConnection urlConnection) throws IOException {

        Logger.d("ScribeJavaNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/ScribeJavaNetworkBridge;->urlConnectionGetInputStream(Ljava/net/URLConnection;)Ljava/io/InputStream;");
        // The URL string and the header map are read before the stream is opened, and both are
        // passed to wrapInputStream with it.
        String url = urlConnection.getURL().toString();
        Logger.d("SafeDKNetwork", "urlConnectionGetInputStream : " + url);

        Map<String,List<String>> headers = urlConnection.getHeaderFields();
        InputStream is = null;
        // The exception is logged, then rethrown to the caller.
        try {
             is = urlConnection.getInputStream();
        } catch (Throwable e) {
            Logger.d("SafeDKNetwork", "Exception in urlConnectionGetInputStream : " + e.getMessage());
            throw e;
        }

        is = CreativeInfoManager.wrapInputStream(ORG_SCRIBE_LIB, url, is, headers);
        // The entry is made only when both checks pass; a plain URLConnection, or a wrapper that
        // is not a NetworkTrackingStream, is returned without one.
        if ((urlConnection instanceof HttpURLConnection) && (is instanceof NetworkTrackingStream)) {
            Logger.d("SafeDKNetwork", "following HttpURLConnection:" + urlConnection + " and stream: " + is);
            NetworkTrackingStream nts = (NetworkTrackingStream) is;
            HttpURLConnection httpUrlConnection = (HttpURLConnection) urlConnection;
            NetworkBridge.connectionStreams.put(httpUrlConnection, nts);
            nts.attachTo(httpUrlConnection);
        }
        return is;
    }

    public static OutputStream urlConnectionGetOutputStream(java.net.URLConnection urlConnection) throws IOException {
        Logger.d("ScribeJavaNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/ScribeJavaNetworkBridge;->urlConnectionGetOutputStream(Ljava/net/URLConnection;)Ljava/io/OutputStream;");
        // The stream is opened before it is wrapped, so an exception from getOutputStream reaches
        // the caller with nothing reported.
        OutputStream os = urlConnection.getOutputStream();
        String url = urlConnection.getURL().toString();
        Logger.d("SafeDKNetwork", "urlConnectionGetOutputStream url=" + url);
        os = CreativeInfoManager.wrapOutputStream(ORG_SCRIBE_LIB, url, os);
        return os;
    }

    public static int httpUrlConnectionGetResponseCode(java.net.HttpURLConnection urlConnection) throws IOException {
        Logger.d("ScribeJavaNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/ScribeJavaNetworkBridge;->httpUrlConnectionGetResponseCode(Ljava/net/HttpURLConnection;)I");
        int rc = urlConnection.getResponseCode();

        // Codes 200 to 299 report the body stream and headers, for example 200; codes such as 301
        // or 404 are not reported. The wrapped stream is discarded, and an IOException from
        // getInputStream is passed on in place of the code.
        if(rc >= 200 && rc < 300) {
            String url = urlConnection.getURL().toString();
            Logger.d("SafeDKNetwork", "httpUrlConnectionGetResponseCode url=" + url);
            CreativeInfoManager.wrapInputStream(ORG_SCRIBE_LIB, url, urlConnection.getInputStream(), urlConnection.getHeaderFields());
        }
        return rc;
    }

}
