package io.torverel.marketing.promo.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.widget.ImageView
import io.torverel.marketing.promo.model.ImageInfo

/**
 * "#RRGGBB" or "#AARRGGBB" (the "#" may be left out) as a colour int.
 */
fun String.toColor(): Int = Color.parseColor(if (startsWith("#")) this else "#$this")

fun Context.openInBrowser(url: String) {
    try {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    } catch (e: ActivityNotFoundException) {
        // No app can open the link.
    }
}

/**
 * Reserves the image's height at the view's width while the image loads, when its size is known.
 */
fun ImageView.setupMinHeightForImage(image: ImageInfo) {
    val width = image.width ?: return
    val height = image.height ?: return
    if (width <= 0 || height <= 0) return
    post { minimumHeight = this.width * height / width }
}
