/*
 * Holds the process-wide promo cache and its last refresh time, which together decide whether
 * PromosDataProvider fetches again.
 */
package com.torverel.trumpet.data

import com.torverel.trumpet.model.Promo
import com.torverel.trumpet.util.StorageUtils

internal object PromosStorage {

    var lastRefreshTime: Long? = null

    var cachedPromos: List<Promo> = emptyList()

    fun shouldRequestNewPromos(): Boolean {
        return cachedPromos.isEmpty()
                || lastRefreshTime == null
                || StorageUtils.shouldRefreshData(lastRefreshTime?:0)
    }


}
