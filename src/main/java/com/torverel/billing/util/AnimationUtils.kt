package com.torverel.billing.util

import android.view.View

object AnimationUtils {
    @JvmStatic
    fun fadeInView(view: View) {
        // Alpha animates from its current value to 1. Visibility becomes VISIBLE in the start
        // action, before the 200 ms run.
        view.animate()
            .alpha(1f)
            .setDuration(200)
            .withStartAction { view.visibility = View.VISIBLE }
            .start()
    }
}
