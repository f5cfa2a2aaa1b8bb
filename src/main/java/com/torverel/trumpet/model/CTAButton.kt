package com.torverel.trumpet.model

data class CTAAction(
    val type: ActionType,
    val url: String?,
    val deeplink: String?
)

data class CTAButton(
    val text: String?,
    val textColor: Color?,
    val backgroundColor: Color?,
    val androidAction: CTAAction?,
    val hide: Hide?
) {
    /** The CTA is hidden for the user kinds flagged here, in the apps listed. */
    data class Hide(
        val freeUser: Boolean,
        val subscriber: Boolean,
        val apps: List<String>?
    )
}
