package com.torverel.trumpet.model

/** inbox_v3.json */
data class Inbox(
    val version: Int,
    val promos: List<Promo>?
)
