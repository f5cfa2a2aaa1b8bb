@file:JvmName("ExtensionsKt")

package com.torverel.trumpet.util

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.browser.customtabs.CustomTabsIntent
import com.torverel.trumpet.deeplinks.MM_TrumpetDeeplinksHelper

val View.layoutInflater: LayoutInflater
    get() = LayoutInflater.from(context)

/**
 * Unwraps ContextWrapper layers until it reaches an Activity. Returns null if the chain ends in a
 * context that is neither, such as the application context.
 */
internal fun Context.toActivity(): Activity? {
    var context: Context? = this
    while (context !is Activity && context is ContextWrapper) {
        context = (context as? ContextWrapper)?.baseContext
    }
    return context as? Activity
}

@SuppressLint("SetJavaScriptEnabled")
internal fun WebView.prepare(
    webViewClient: WebViewClient,
    webChromeClient: WebChromeClient
) {
    // Caching is off in two ways: the existing cache is cleared, and LOAD_NO_CACHE sends every
    // load to the network.
    clearCache(true)
    setLayerType(View.LAYER_TYPE_HARDWARE, null)
    this.webViewClient = webViewClient
    this.webChromeClient = webChromeClient
    settings.apply {
        javaScriptEnabled = true
        // With multiple windows supported, window.open and target=_blank requests go to
        // webChromeClient.onCreateWindow instead of loading in this view.
        setSupportMultipleWindows(true)
        cacheMode = WebSettings.LOAD_NO_CACHE
    }
}

/**
 * Convenience method to open a URL in a Custom Tab using best practice.
 * Checks for Trumpet deeplink scheme first.
 *
 * @param [url] to open.
 * @param [rethrowExceptionIfFailed] set to `true` to rethrow an exception (normally
 * [ActivityNotFoundException]) that occurs when failing to open the url.  This will likely only
 * be relevant when the activity can not be found to handle the intent.
 * Default: `false`
 */
@SuppressLint("QueryPermissionsNeeded")
fun Context.openUrl(url: String?, rethrowExceptionIfFailed: Boolean = false) {
    // A null url does nothing and never throws, even when rethrowExceptionIfFailed is true.
    if (null == url) {
        return
    }
    // Open in-app if we have a resolution for the deeplink uri.
    val deeplinkIntent = MM_TrumpetDeeplinksHelper.getTrumpetDeeplinkIntent(this, url)
    // A resolved Trumpet deeplink wins over any scheme-based handling of the same url.
    val viewIntent = if (null != deeplinkIntent) {
        deeplinkIntent
    } else {
        // Open in Custom Tab if we have an HTTP url.
        val uri = Uri.parse(url)
        val scheme = uri.scheme
        // The prefix covers both http and https. Those urls open in a Custom Tab and return here,
        // so they never reach startActivity below.
        if (null != scheme && scheme.startsWith("http")) {
            val intent = CustomTabsIntent.Builder().build()
            try {
                intent.launchUrl(this, uri)
            } catch (ex: ActivityNotFoundException) {
                Log.e(
                    "MM_Trumpet",
                    "Error opening URL $url",
                    ex
                )
                if (rethrowExceptionIfFailed) {
                    throw ex
                }
            }
            return
        }
        // Open in default app for other URIs.
        Intent(Intent.ACTION_VIEW)
            .setData(uri)
            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    // Deeplinks and non-http schemes arrive here. A missing handler is logged and swallowed unless
    // rethrowExceptionIfFailed is set.
    try {
        startActivity(viewIntent)
    } catch (ex: ActivityNotFoundException) {
        Log.e("MM_Trumpet", "Error opening URL $url", ex)
        if (rethrowExceptionIfFailed) {
            throw ex
        }
    }
}
