/*
 * Supplies the promos shown for one app. While the in-memory list in PromosStorage is fresh, it
 * reuses that list; otherwise it downloads the inbox from the URL built by UrlsProvider, and falls
 * back to English when a non-English inbox fails or comes back empty. The full downloaded list is
 * cached unfiltered. Each request then filters it against the app's platform, package, country,
 * date window, subscriber state and supported templates, and hands the result to
 * PromoUpdatesHelper. promoById searches that same cache, so it finds nothing until promosForApp
 * has filled it.
 */
package com.torverel.trumpet.data

import android.content.Context
import android.util.Log
import com.torverel.trumpet.MM_Trumpet
import com.torverel.trumpet.data.api.TrumpetAPI
import com.torverel.trumpet.model.App
import com.torverel.trumpet.model.ContentType
import com.torverel.trumpet.model.Environment
import com.torverel.trumpet.model.Promo
import com.torverel.trumpet.model.Template
import com.torverel.trumpet.util.Prefs
import java.util.Calendar

internal object PromosDataProvider {

    fun promosForApp(context: Context, app: App, environment: Environment): List<Promo> {
        var promos = if (PromosStorage.shouldRequestNewPromos()) {
            fetchPromos(context, environment, app.language)
        } else {
            PromosStorage.cachedPromos
        }

        // A null or empty result for a non-English language triggers a second fetch of the English
        // inbox; a tag such as "en-US" skips it because it already starts with "en".
        if ((promos.isNullOrEmpty()) && !app.language.startsWith("en")) {
            promos = fetchPromos(context, environment, "en")
        }

        if (promos == null) {
            promos = emptyList()
        }
        // The unfiltered list is cached, so an empty list here keeps shouldRequestNewPromos true
        // and the next call fetches again.
        PromosStorage.cachedPromos = promos

        val appPromos = filterForApp(promos, app)
        PromoUpdatesHelper.checkForNewContent(context, appPromos)

        return appPromos
    }

    /**
     * Returns null when the request throws or the body has no promos. When nothing throws, the
     * inbox version (0 without a body) and lastRefreshTime are recorded, even after an
     * unsuccessful response.
     */
    fun fetchPromos(context: Context, environment: Environment, language: String): List<Promo>? {
        var promos: List<Promo>? = null
        val url = UrlsProvider.inboxUrl(environment, language)

        try {
            val response = TrumpetAPI.getInstance(context).messages(url).execute()
            if (!response.isSuccessful) {
                MM_Trumpet.getInstance(context).analyticsWrapper.trackApiError(
                    url = url,
                    responseCode = response.code(),
                    errorMessage = response.message(),
                    headers = response.headers().toString()
                )
            }

            val version = response.body()?.version ?: 0
            Prefs.setInboxVersion(context, version)
            PromosStorage.lastRefreshTime = System.currentTimeMillis()

            promos = response.body()?.promos

        } catch (e: Throwable) {
            Log.e("PromosDataProvider", "error loading promos", e)
            MM_Trumpet.getInstance(context).analyticsWrapper.trackApiError(
                url = url,
                errorMessage = e.message ?: e.toString()
            )
        }

        return promos
    }

    fun filterForApp(promos: List<Promo>, app: App): List<Promo> {
        val filtered = ArrayList<Promo>()
        val calendar = Calendar.getInstance()
        val now = calendar.timeInMillis

        for (promo in promos) {
            // A filter that is missing or empty lets the promo through.
            if (promo.filters?.active == false) continue

            val platform = promo.filters?.platform
            if (!(platform.isNullOrEmpty() || platform.contains("android"))) continue

            val includeInApps = promo.filters?.includeInApps
            if (!(includeInApps.isNullOrEmpty() || includeInApps.contains(app.packageName))) continue

            val excludeFromApps = promo.filters?.excludeFromApps
            if (!(excludeFromApps.isNullOrEmpty() || !excludeFromApps.contains(app.packageName))) continue

            val includeInCountries = promo.filters?.includeInCountries
            // Country codes are lowercased before matching, so an app country "US" matches a list
            // entry "us".
            if (!(includeInCountries.isNullOrEmpty() || includeInCountries.contains(app.countryCode.lowercase()))) continue

            val excludeFromCountries = promo.filters?.excludeFromCountries
            if (!(excludeFromCountries.isNullOrEmpty() || !excludeFromCountries.contains(app.countryCode.lowercase()))) continue

            // A missing or zero date puts no bound on that side of the window.
            val startAt = promo.filters?.startAt?.getDateLong() ?: 0
            if (startAt > 0 && now < startAt) continue

            val endAt = promo.filters?.endAt?.getDateLong() ?: 0
            if (endAt > 0 && now > endAt) continue

            // Subscribers don't see promotions whose Android target is this same app.
            if (app.isSubscriber && promo.contentType == ContentType.PROMOTION && promo.targetAppAndroid?.packageName == app.packageName) continue

            // skip promos whose template isn't supported
            if (!Template.values().contains(promo.templateId)) continue

            filtered.add(promo)
        }

        return filtered
    }

    fun promoById(promoId: String?): Promo? {
        return PromosStorage.cachedPromos.firstOrNull { it.id == promoId }
    }
}
