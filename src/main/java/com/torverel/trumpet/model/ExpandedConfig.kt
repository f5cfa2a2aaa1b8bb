/*
 * Styles the expanded promo screen: title, subtitle and message text, plus its CTA button.
 */
package com.torverel.trumpet.model

data class ExpandedConfig(
    val title: TextConfig,
    val subtitle: TextConfig,
    val message: TextConfig,
    val ctaButton: CtaButtonConfig
)
