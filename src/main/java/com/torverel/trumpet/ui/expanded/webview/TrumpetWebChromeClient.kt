/*
 * Intercepts a page's requests to open a new window. It sends the link under the touch point to
 * openUrl instead of creating a window, and supplies a 1×1 bitmap as the default video poster.
 */
package com.torverel.trumpet.ui.expanded.webview

import android.graphics.Bitmap
import android.os.Message
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.torverel.trumpet.util.openUrl

internal class TrumpetWebChromeClient : WebChromeClient() {

    override fun onCreateWindow(
        view: WebView,
        dialog: Boolean,
        userGesture: Boolean,
        resultMsg: Message?
    ): Boolean {
        val result = view.hitTestResult
        // When the hit test carries no extra, nothing is opened and false is returned.
        var url = result.extra ?: return false
        if (result.type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            // If this is an image link, use href instead
            val href = view.handler.obtainMessage()
            view.requestFocusNodeHref(href)
            url = href.data.getString("url") ?: url
        }
        view.context?.openUrl(url)
        // Returning false tells WebView that no new window was created.
        return false
    }

    override fun getDefaultVideoPoster(): Bitmap? {
        return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
    }
}
