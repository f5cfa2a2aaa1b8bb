package com.torverel.trumpet.deeplinks

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.torverel.trumpet.ui.newsfeed.TrumpetNewsfeedActivity

/**
 * Trumpet's own links, which the Ivory notification helper leaves alone:
 * "trumpet://newsfeed" opens the news feed, "trumpet://promo?id=ID" the expanded screen of one promo.
 */
object MM_TrumpetDeeplinksHelper {

    private const val SCHEME = "trumpet"
    private const val HOST_NEWSFEED = "newsfeed"
    private const val HOST_PROMO = "promo"
    internal const val EXTRA_PROMO_ID = "promoId"

    /**
     * The intent that shows the link in-app, or null when it is not a Trumpet link.
     */
    @JvmStatic
    fun getTrumpetDeeplinkIntent(context: Context, deeplink: String): Intent? {
        val uri = Uri.parse(deeplink)
        if (uri.scheme != SCHEME) {
            return null
        }
        val intent = Intent(context, TrumpetNewsfeedActivity::class.java)
        when (uri.host) {
            HOST_NEWSFEED -> {}
            HOST_PROMO -> intent.putExtra(EXTRA_PROMO_ID, uri.getQueryParameter("id") ?: return null)
            else -> return null
        }
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        return intent
    }

    /**
     * Starts a Trumpet deeplink intent; a notification's click intent carrying a Trumpet link in
     * its "deeplink" extra is resolved first. Returns whether a screen was started.
     */
    @JvmStatic
    fun handleTrumpetNotificationDeeplink(context: Context, intent: Intent?): Boolean {
        val deeplink = intent?.getStringExtra("deeplink")
        val trumpetIntent = if (deeplink != null) {
            getTrumpetDeeplinkIntent(context, deeplink)?.also { intent?.removeExtra("deeplink") }
        } else {
            intent?.takeIf { it.component?.className == TrumpetNewsfeedActivity::class.java.name }
        }
        trumpetIntent ?: return false
        return try {
            context.startActivity(trumpetIntent)
            true
        } catch (ex: Exception) {
            false
        }
    }
}
