/*
 * Maps the layout names used as strings to enum constants.
 */
package com.torverel.trumpet.ui

enum class LayoutType(val value: String) {
    CAROUSEL("carousel"),
    NEWSFEED("newsfeed");

    companion object {
        /**
         * Returns null for a null or unknown value; matching is exact and case-sensitive, so
         * "Carousel" gives null.
         */
        fun getByValue(value : String?) : LayoutType? {
            value ?: return null
            for (v in values())
                if (v.value == value)
                    return v
            return null
        }
    }
}
