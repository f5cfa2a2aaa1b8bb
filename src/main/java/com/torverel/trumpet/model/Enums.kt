package com.torverel.trumpet.model

/** A value the server sends that is not listed here reads as null. */
enum class ActionType { OPEN_EXPANDED, OPEN_DEEPLINK, OPEN_URL }

enum class ContentType { EVERGREEN, PROMOTION }

enum class Template { TEMPLATE_1, TEMPLATE_2 }
