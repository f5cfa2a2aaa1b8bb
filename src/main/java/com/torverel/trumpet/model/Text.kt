/*
 * Pairs a string with a text colour that may be null.
 */
package com.torverel.trumpet.model

data class Text (
    val text: String,
    val textColor: Color?
)
