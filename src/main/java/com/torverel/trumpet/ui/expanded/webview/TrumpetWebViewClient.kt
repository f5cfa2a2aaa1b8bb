/*
 * Injects the ads provider's consent script into the WebView when a page starts, on every
 * navigation attempt and when a page finishes. It hands each navigation with a URL to openUrl, so
 * the WebView itself does not load that link.
 */
package com.torverel.trumpet.ui.expanded.webview

import android.graphics.Bitmap
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.torverel.trumpet.MM_Trumpet
import com.torverel.trumpet.util.openUrl

internal class TrumpetWebViewClient : WebViewClient() {

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        sendConsentToWebView(view)
        super.onPageStarted(view, url, favicon)
    }

    @Suppress("OverridingDeprecatedMember")
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        sendConsentToWebView(view)
        // With no view or context, true still cancels the load, but nothing is opened.
        val context = view?.context ?: return true
        if (url != null) {
            context.openUrl(url)
        } else {
            // A null URL returns false, so the WebView handles the load itself.
            return false
        }
        // True means the WebView does not load the URL after openUrl has taken it.
        return true
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        sendConsentToWebView(view)
        val context = view?.context ?: return true
        val url = request?.url?.toString()
        if (url != null) {
            context.openUrl(url)
        } else {
            return false
        }
        return true
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        sendConsentToWebView(view)
        super.onPageFinished(view, url)
    }

    private fun sendConsentToWebView(webView: WebView?) {
        val consentJs = MM_Trumpet.getInstance().adsProvider.provideConsentJsForWebView()
        // The script is prefixed with "javascript:" and its result is discarded.
        webView?.evaluateJavascript("javascript:${consentJs}", null)
    }
}
