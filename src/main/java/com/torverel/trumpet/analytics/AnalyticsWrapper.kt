/*
 * Turns promo and carousel interactions into named analytics events with Bundle parameters and
 * forwards them to the injected AnalyticsProvider. Each tracking method first checks the mutable
 * disableAnalytics flag and returns without sending anything when it is set, so toggling it
 * affects every later call. Promo events start from the shared params bundle, which tags content,
 * target app, source app and template, and then add screen-specific keys. API errors are flattened
 * into one text message instead of a bundle.
 */
package com.torverel.trumpet.analytics

import android.os.Bundle
import androidx.core.os.bundleOf
import com.torverel.trumpet.model.App
import com.torverel.trumpet.model.Promo
import com.torverel.trumpet.ui.LayoutType

class AnalyticsWrapper(
    val analyticsProvider: AnalyticsProvider,
    val app: App
) {
    /**
     * Defaults to false, so events flow until a caller sets it; while true, every tracking call
     * returns before reaching the provider.
     */
    var disableAnalytics: Boolean = false

    /**
     * Unlike the other carousel events, this bundle carries only the placement, without
     * source_app.
     */
    fun trackCarouselTitleClick(placement: String) {
        if (disableAnalytics) return

        analyticsProvider.trackTrumpetEvent(
            event = "trumpet_title_carousel",
            params = bundleOf(
                "placement" to placement
            )
        )
    }

    fun trackCarouselImpression(placement: String) {
        if (disableAnalytics) return

        analyticsProvider.trackTrumpetEvent(
            event = "trumpet_impression_carousel",
            params = bundleOf(
                "placement" to placement,
                "source_app" to app.packageName
            )
        )
    }

    fun trackNewsfeedImpression(placement: String) {
        if (disableAnalytics) return

        analyticsProvider.trackTrumpetEvent(
            event = "trumpet_impression_newsfeed",
            params = bundleOf(
                "placement" to placement,
                "source_app" to app.packageName
            )
        )
    }

    /**
     * page_type comes from layoutType.value, so the reported string is whatever that enum property
     * holds.
     */
    fun trackImpression(placement: String, layoutType: LayoutType) {
        if (disableAnalytics) return

        analyticsProvider.trackTrumpetEvent(
            event = "trumpet_impression_all",
            params = bundleOf(
                "placement" to placement,
                "page_type" to layoutType.value,
                "source_app" to app.packageName
            )
        )
    }

    fun trackThumbnailImpressionCarousel(promo: Promo, scrollDepth: Int, placement: String) {
        if (disableAnalytics) return

        // apply adds keys to the fresh bundle returned by params, so screen-specific keys sit
        // beside the shared promo keys in one event.
        analyticsProvider.trackTrumpetEvent(
            "trumpet_thumbnail_impression_carousel",
            params(promo).apply {
                // Numbers are stored as strings, so a scrollDepth of 3 is sent as "3", the same as
                // the other numeric keys in this class.
                putString("scroll_depth", scrollDepth.toString())
                putString("placement", placement)
            }
        )
    }

    fun trackThumbnailImpressionNewsfeed(promo: Promo, scrollDepth: Int) {
        if (disableAnalytics) return

        analyticsProvider.trackTrumpetEvent(
            "trumpet_thumbnail_impression_newsfeed",
            params(promo).apply {
                putString("scroll_depth", scrollDepth.toString())
            }
        )
    }

    fun trackThumbnailImpressionAll(promo: Promo, layoutType: LayoutType, placement: String) {
        if (disableAnalytics) return

        analyticsProvider.trackTrumpetEvent(
            "trumpet_thumbnail_impression_all",
            params(promo).apply {
                putString("page_type", layoutType.value)
                putString("placement", placement)
            }
        )
    }

    fun trackThumbnailCTA(promo: Promo, layoutType: LayoutType, placement: String) {
        if (disableAnalytics) return

        analyticsProvider.trackTrumpetEvent(
            "trumpet_thumbnail_cta_get",
            params(promo).apply {
                putString("page_type", layoutType.value)
                putString("placement", placement)
            }
        )
    }

    fun trackExpandedImpressionCarousel(promo: Promo) {
        if (disableAnalytics) return

        analyticsProvider.trackTrumpetEvent(
            "trumpet_expanded_impression_carousel",
            params(promo)
        )
    }

    fun trackExpandedImpressionNewsfeed(promo: Promo) {
        if (disableAnalytics) return

        analyticsProvider.trackTrumpetEvent(
            "trumpet_expanded_impression_newsfeed",
            params(promo)
        )
    }

    fun trackExpandedImpressionDeepLink(promo: Promo) {
        if (disableAnalytics) return

        analyticsProvider.trackTrumpetEvent(
            "trumpet_expanded_impression_deeplink",
            params(promo)
        )
    }

    /**
     * layoutType is nullable here because an expanded view can be reached without a page layout.
     */
    fun trackExpandedImpressionAll(promo: Promo, layoutType: LayoutType?, placement: String) {
        if (disableAnalytics) return

        analyticsProvider.trackTrumpetEvent(
            "trumpet_expanded_impression_all",
            params(promo).apply {
                // A null layoutType is reported as page_type "deeplink", so deep link opens stay
                // distinguishable from real layouts.
                if (layoutType != null)
                    putString("page_type", layoutType.value)
                else
                    putString("page_type", "deeplink")

                putString("placement", placement)
            }
        )
    }

    fun trackExpandedCTA(promo: Promo, seconds: Int, scrollDepth: Int) {
        if (disableAnalytics) return

        analyticsProvider.trackTrumpetEvent(
            "trumpet_expanded_cta",
            params(promo).apply {
                putString("scroll_depth", scrollDepth.toString())
                putString("seconds_spent", seconds.toString())
            }
        )
    }

    fun trackExpandedClose(promo: Promo, seconds: Int, scrollDepth: Int) {
        if (disableAnalytics) return

        analyticsProvider.trackTrumpetEvent(
            "trumpet_expanded_close",
            params(promo).apply {
                putString("scroll_depth", scrollDepth.toString())
                putString("seconds_spent", seconds.toString())
            }
        )
    }

    fun trackCarouselCollapsed(placement: String) {
        if (disableAnalytics) return

        analyticsProvider.trackTrumpetEvent(
            "trumpet_carousel_collapsed",
            bundleOf(
                "placement" to placement,
                "source_app" to app.packageName
            )
        )
    }

    fun trackCarouselExpanded(placement: String) {
        if (disableAnalytics) return

        analyticsProvider.trackTrumpetEvent(
            "trumpet_carousel_expanded",
            bundleOf(
                "placement" to placement,
                "source_app" to app.packageName
            )
        )
    }

    /**
     * seconds and scrollDepth default to null so thumbnail taps, which have no dwell time or
     * scroll depth, can share this event with expanded-screen taps.
     */
    fun trackCTAAll(
        promo: Promo,
        layoutType: LayoutType?,
        placement: String,
        seconds: Int? = null,
        scrollDepth: Int? = null,
    ) {
        if (disableAnalytics) return

        analyticsProvider.trackTrumpetEvent(
            "trumpet_cta_all",
            params(promo).apply {
                if (layoutType != null)
                    putString("page_type", layoutType.value)
                else
                    putString("page_type", "deeplink")

                putString("placement", placement)

                // Keys are added only when a value is passed, so a call without seconds yields a
                // bundle with no seconds_spent key rather than an empty one.
                seconds?.let {
                    putString("seconds_spent", seconds.toString())
                }
                scrollDepth?.let {
                    putString("scroll_depth", scrollDepth.toString())
                }
            }
        )
    }

    /**
     * responseCode and headers are optional because some failures never get a response.
     */
    fun trackApiError(url: String, responseCode: Int? = null, errorMessage: String,
                      headers: String? = null) {
        if (disableAnalytics) return

        // String templates print null literally, so a call without responseCode or headers
        // produces "Response Code: null," and "Headers: null," lines in the message.
        analyticsProvider.trackTrumpetApiError(
            "URL: $url,\n" +
                    "Response Code: $responseCode,\n" +
                    "Headers: $headers,\n" +
                    "Error Message: $errorMessage"
        )
    }

    /**
     * Builds a new bundle on each call, so callers can add keys through apply without affecting
     * other events. Enum names are lowercased with Kotlin's locale-independent lowercase(). When
     * promo.targetAppAndroid is null, target_app is still added, with a null value.
     */
    fun params(promo: Promo) : Bundle {
        return bundleOf(
            "content_id" to promo.id,
            "content_type" to promo.contentType.name.lowercase(),
            "target_app" to promo.targetAppAndroid?.packageName,
            "source_app" to app.packageName,
            "template_id" to promo.templateId.name.lowercase(),
        )
    }
}
