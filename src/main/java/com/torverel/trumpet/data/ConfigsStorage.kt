/*
 * Holds the last fetched config map and its fetch time in memory; a new request is due when either
 * is unset or StorageUtils reports the time as stale.
 */
package com.torverel.trumpet.data

import com.torverel.trumpet.model.GlobalConfig
import com.torverel.trumpet.util.StorageUtils

object ConfigsStorage {
    var lastRefreshTime: Long? = null
    var cachedConfigs: Map<String, Map<String, GlobalConfig>>? = null

    fun shouldRequestNewConfigs(): Boolean {
        return cachedConfigs == null || lastRefreshTime == null || StorageUtils.shouldRefreshData(lastRefreshTime ?: 0L)
    }
}
