// Stand-in for SafeDK's web view script interface (ad-monitoring SDK, not served, not rebuilt):
// it injects nothing.
package com.safedk.android.internal;

import android.webkit.WebView;

public class SafeDKWebAppInterface {
    public static void injectInterface(String sdk, WebView webView, String url) {
    }
}
