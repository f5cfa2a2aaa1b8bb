/*
 * Groups resource ids for the dialog style, background, text, accent, button and link colors that
 * skin the age-gate screens.
 */
package com.torverel.agegate.android

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StyleRes

data class Theme(
    @StyleRes val baseStyle: Int,
    @DrawableRes val backgroundResource: Int,
    @ColorRes val textColor: Int,
    @ColorRes val accentColor: Int,
    @DrawableRes val buttonResource: Int,
    @ColorRes val buttonTextColor: Int,
    @ColorRes val linkTextColor: Int
)
