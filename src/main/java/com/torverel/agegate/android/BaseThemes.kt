/*
 * Defines two preset Theme values from the library's styles, drawables and colors. BLACK swaps
 * each of WHITE's white and black resources, and both end with light gray.
 */
package com.torverel.agegate.android

object BaseThemes {
    val WHITE = Theme(
        R.style.Theme_AgeGate_White,
        R.drawable.background_dialog_white,
        R.color.black,
        R.color.black,
        R.drawable.button_black,
        R.color.white,
        R.color.light_gray
    )
    val BLACK = Theme(
        R.style.Theme_AgeGate_Black,
        R.drawable.background_dialog_black,
        R.color.white,
        R.color.white,
        R.drawable.button_white,
        R.color.black,
        R.color.light_gray
    )
}
