/*
 * Carries one required, non-null text colour for text styling.
 */
package com.torverel.trumpet.model

data class TextConfig (
    val textColor: Color
)
