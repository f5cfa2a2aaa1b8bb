package com.torverel.subscriptionsengine.internal.utils

import java.util.Calendar
import kotlin.math.ceil

/**
 * Creates time [days] from a day ago in milliseconds.
 *
 * @see millisecondsToDays
 */
internal fun timeDaysAgo(days: Int): Long {
    // The 24L keeps the product in Long; as Int it would overflow past 24 days (30 days is
    // 2,592,000,000 ms).
    return System.currentTimeMillis() - days * 24L * 60 * 60 * 1000
}

/** Converts Long millisecond timestamp to an Int day count rounded up. */
internal fun millisecondsToDays(milliseconds: Long): Int {
    return if (milliseconds > 0) {
        // Any partial day counts as a whole one: 1 ms gives 1, 86,400,001 ms gives 2.
        ceil(milliseconds / (24 * 60 * 60 * 1000.0)).toInt()
    } else {
        0
    }
}

/** Checks if the date of the specified timestamp is today. */
internal fun isToday(timestampMillis: Long): Boolean {
    // Create a Calendar instance for the current date
    val today = Calendar.getInstance()

    // Create a Calendar instance for the specified timestamp
    val calendar = Calendar.getInstance()
    calendar.timeInMillis = timestampMillis

    // Compare year, month, and day of month
    return today.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) &&
            today.get(Calendar.MONTH) == calendar.get(Calendar.MONTH) &&
            today.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH)
}
