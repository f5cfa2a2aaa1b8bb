/*
 * Reports data as stale once the time since lastRefreshTime reaches ConfigDataProvider's interval;
 * with 2 hours, 7,200,000 ms or more triggers a refresh.
 */
package com.torverel.trumpet.util

import com.torverel.trumpet.data.ConfigDataProvider
import java.util.concurrent.TimeUnit

internal object StorageUtils {

    fun shouldRefreshData(lastRefreshTime: Long): Boolean {
        val refreshInterval = TimeUnit.HOURS.toMillis(ConfigDataProvider.refreshIntervalHours().toLong())
        if (System.currentTimeMillis() - lastRefreshTime >= refreshInterval) {
            return true
        }
        return false
    }
}
