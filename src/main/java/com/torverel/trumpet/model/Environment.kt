package com.torverel.trumpet.model

/**
 * The value is the path segment of the server URLs and the string kept in Prefs.
 */
enum class Environment(val value: String) {
    PRODUCTION("production"),
    STAGING("staging"),
    TEST("test");

    companion object {
        @JvmStatic
        fun getByValue(value: String?): Environment? {
            return values().firstOrNull { it.value == value }
        }
    }
}
