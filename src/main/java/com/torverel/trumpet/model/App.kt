package com.torverel.trumpet.model

/**
 * The host app as Trumpet sees it: promos are filtered by its package, country and language, and
 * by whether the user is a subscriber.
 */
data class App(
    val name: String,
    val packageName: String,
    val isSubscriber: Boolean,
    val countryCode: String,
    val language: String
)
