/*
 * Converts dp to whole pixels and checks a view's visibility through getLocalVisibleRect.
 */
package io.torverel.commons.android

import android.content.Context
import android.graphics.Rect
import android.view.View

object MM_UiUtils {

    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Int {
        val density = context.resources.displayMetrics.density
        // Truncates toward zero: 10dp at density 2.75 gives 27.
        return (dp * density).toInt()
    }

    @JvmStatic
    fun isViewVisibleWithinContainer(view: View, containerView: View): Boolean {
        val rect = Rect()
        containerView.getHitRect(rect)
        return view.getLocalVisibleRect(rect)
    }
    
}
