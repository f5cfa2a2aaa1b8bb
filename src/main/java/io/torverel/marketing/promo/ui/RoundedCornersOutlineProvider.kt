package io.torverel.marketing.promo.ui

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider
import io.torverel.commons.android.MM_UiUtils

/**
 * Clips the view to a rectangle with 16dp rounded corners.
 */
class RoundedCornersOutlineProvider(view: View) : ViewOutlineProvider() {
    private val radius = MM_UiUtils.dpToPx(view.context, 16f).toFloat()

    override fun getOutline(view: View, outline: Outline) {
        outline.setRoundRect(0, 0, view.width, view.height, radius)
    }
}
