/*
 * Tracks when a position became visible and whether it was counted.
 */
package com.torverel.trumpet.ui.carousel

internal data class ItemImpression(
    val position: Int,
    val visibleSince: Long,
    var impressionCounted: Boolean
)
