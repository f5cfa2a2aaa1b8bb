/*
 * Builds one GlobalConfig for the host app from a remotely fetched map. The map is keyed first by
 * package name or "default", then by the platform key "android" or "default". fetchConfigs reuses
 * the map cached in ConfigsStorage until it goes stale, otherwise fetches it through TrumpetAPI,
 * and writes the result back. mergeConfigs then resolves each field in order: app android, app
 * default, shared android, and finally the built-in GlobalConfig.DEFAULT. refreshIntervalHours
 * reads the same cache in the same order without fetching.
 */
package com.torverel.trumpet.data

import android.content.Context
import android.util.Log

import com.torverel.trumpet.MM_Trumpet
import com.torverel.trumpet.data.api.TrumpetAPI
import com.torverel.trumpet.model.App
import com.torverel.trumpet.model.CtaButtonConfig
import com.torverel.trumpet.model.Environment
import com.torverel.trumpet.model.ExpandedConfig
import com.torverel.trumpet.model.GlobalConfig

object ConfigDataProvider {
    /**
     * shouldRequestNewConfigs returns true whenever the cache is null, so the else branch always
     * yields a non-null map; configs can only be null here after a failed or empty fetch.
     */
    fun fetchConfigs(context: Context, app: App, environment: Environment): GlobalConfig {
        var configs: Map<String, Map<String, GlobalConfig>>? = if (ConfigsStorage.shouldRequestNewConfigs()) {
            fetchConfigsInternal(context, environment, app.language)
        } else {
            ConfigsStorage.cachedConfigs
        }
        // A failed fetch for a non-English language is retried once with "en". For example, a
        // failed "de" request leads to a request for the English URL, while a failed "en-GB"
        // request gets no retry.
        if (configs == null && !app.language.startsWith("en")) {
            configs = fetchConfigsInternal(context, environment, "en")
        }
        // This is written even when configs is null, which leaves the cache empty so the next call
        // fetches again.
        ConfigsStorage.cachedConfigs = configs

        // A missing package or platform entry becomes null here and drops to the next level in
        // mergeConfigs.
        val appSpecificAndroid = configs?.get(app.packageName)?.get("android")
        val appSpecificDefault = configs?.get(app.packageName)?.get("default")
        val defaultAndroid = configs?.get("default")?.get("android")
        return mergeConfigs(
            appSpecificAndroid,
            appSpecificDefault,
            defaultAndroid,
            GlobalConfig.DEFAULT,
        )
    }

    fun fetchConfigsInternal(context: Context, environment: Environment, language: String): Map<String, Map<String, GlobalConfig>>? {
        val configsUrl = UrlsProvider.configUrl(environment, language)
        return try {
            val response = TrumpetAPI.getInstance(context).globalConfigs(configsUrl).execute()
            if (!response.isSuccessful) {
                MM_Trumpet.getInstance(context).analyticsWrapper.trackApiError(
                    url = configsUrl,
                    responseCode = response.code(),
                    errorMessage = response.message(),
                    headers = response.headers().toString(),
                )
            }
            // The refresh time is also stamped for unsuccessful responses. For those, Retrofit's
            // body() is null, so the caller gets null and the cache stays empty.
            ConfigsStorage.lastRefreshTime = System.currentTimeMillis()
            response.body()
        } catch (t: Throwable) {
            Log.e("ConfigDataProvider", "error loading global configs", t)
            MM_Trumpet.getInstance().analyticsWrapper.trackApiError(
                url = configsUrl,
                errorMessage = t.message ?: t.toString(),
            )
            null
        }
    }

    /**
     * Each field is resolved separately, so one result can mix values from different levels, and
     * refreshIntervalHours falls through all four levels. For title, subtitle and carouselTitle, a
     * non-null appSpecificDefault ends the search with its own value, so defaultAndroid and
     * localDefault are used only when that record is absent.
     */
    fun mergeConfigs(
        appSpecificAndroid: GlobalConfig?,
        appSpecificDefault: GlobalConfig?,
        defaultAndroid: GlobalConfig?,
        localDefault: GlobalConfig,
    ): GlobalConfig {
        val refreshIntervalHours = appSpecificAndroid?.refreshIntervalHours
            ?: appSpecificDefault?.refreshIntervalHours
            ?: defaultAndroid?.refreshIntervalHours
            ?: localDefault.refreshIntervalHours

        val carouselTitle = appSpecificAndroid?.carouselTitle
            ?: if (appSpecificDefault != null) {
                appSpecificDefault.carouselTitle
            } else {
                defaultAndroid?.carouselTitle ?: localDefault.carouselTitle
            }

        val title = appSpecificAndroid?.title
            ?: if (appSpecificDefault != null) {
                appSpecificDefault.title
            } else {
                defaultAndroid?.title ?: localDefault.title
            }

        val subtitle = appSpecificAndroid?.subtitle
            ?: if (appSpecificDefault != null) {
                appSpecificDefault.subtitle
            } else {
                defaultAndroid?.subtitle ?: localDefault.subtitle
            }

        // Both colors come as a pair from the first record whose ctaButton object exists, not
        // field by field. For example, if appSpecificAndroid has no ctaButton but
        // appSpecificDefault has one, both colors come from appSpecificDefault.
        val ctaButtonTextColor = if (appSpecificAndroid != null && appSpecificAndroid.ctaButton != null) {
            appSpecificAndroid.ctaButton.textColor
        } else if (appSpecificDefault != null && appSpecificDefault.ctaButton != null) {
            appSpecificDefault.ctaButton.textColor
        } else {
            defaultAndroid?.ctaButton?.textColor ?: localDefault.ctaButton.textColor
        }

        val ctaButtonBgColor = if (appSpecificAndroid != null && appSpecificAndroid.ctaButton != null) {
            appSpecificAndroid.ctaButton.backgroundColor
        } else if (appSpecificDefault != null && appSpecificDefault.ctaButton != null) {
            appSpecificDefault.ctaButton.backgroundColor
        } else {
            defaultAndroid?.ctaButton?.backgroundColor ?: localDefault.ctaButton.backgroundColor
        }

        // Unlike the colors, the text skips appSpecificAndroid when only its text is null. It then
        // takes appSpecificDefault's text whenever that record has a ctaButton.
        val ctaButtonText = appSpecificAndroid?.ctaButton?.text
            ?: if (appSpecificDefault != null && appSpecificDefault.ctaButton != null) {
                appSpecificDefault.ctaButton.text
            } else {
                defaultAndroid?.ctaButton?.text ?: localDefault.ctaButton.text
            }

        val ctaButton = CtaButtonConfig(
            textColor = ctaButtonTextColor,
            backgroundColor = ctaButtonBgColor,
            text = ctaButtonText,
        )

        val expandedTitle = appSpecificAndroid?.expanded?.title
            ?: if (appSpecificDefault != null && appSpecificDefault.expanded != null) {
                appSpecificDefault.expanded.title
            } else {
                defaultAndroid?.expanded?.title ?: localDefault.expanded.title
            }

        val expandedSubtitle = appSpecificAndroid?.expanded?.subtitle
            ?: if (appSpecificDefault != null && appSpecificDefault.expanded != null) {
                appSpecificDefault.expanded.subtitle
            } else {
                defaultAndroid?.expanded?.subtitle ?: localDefault.expanded.subtitle
            }

        // This uses the same pair rule as the top-level button colors, applied to the ctaButton
        // nested inside expanded.
        val expandedCtaButtonTextColor = if (appSpecificAndroid != null && appSpecificAndroid.expanded?.ctaButton != null) {
            appSpecificAndroid.expanded.ctaButton.textColor
        } else if (appSpecificDefault != null && appSpecificDefault.expanded?.ctaButton != null) {
            appSpecificDefault.expanded.ctaButton.textColor
        } else {
            defaultAndroid?.expanded?.ctaButton?.textColor ?: localDefault.expanded.ctaButton.textColor
        }

        val expandedCtaButtonBgColor = if (appSpecificAndroid != null && appSpecificAndroid.expanded?.ctaButton != null) {
            appSpecificAndroid.expanded.ctaButton.backgroundColor
        } else if (appSpecificDefault != null && appSpecificDefault.expanded?.ctaButton != null) {
            appSpecificDefault.expanded.ctaButton.backgroundColor
        } else {
            defaultAndroid?.expanded?.ctaButton?.backgroundColor ?: localDefault.expanded.ctaButton.backgroundColor
        }

        val expandedCtaButtonText = appSpecificAndroid?.expanded?.ctaButton?.text
            ?: if (appSpecificDefault != null && appSpecificDefault.expanded?.ctaButton != null) {
                appSpecificDefault.expanded.ctaButton.text
            } else {
                defaultAndroid?.expanded?.ctaButton?.text ?: localDefault.expanded.ctaButton.text
            }

        val expandedCtaButton = CtaButtonConfig(
            textColor = expandedCtaButtonTextColor,
            backgroundColor = expandedCtaButtonBgColor,
            text = expandedCtaButtonText,
        )

        // The message follows the title rule: an existing appSpecificDefault.expanded supplies the
        // value and stops the fall-through.
        val expandedMessage = appSpecificAndroid?.expanded?.message
            ?: if (appSpecificDefault != null && appSpecificDefault.expanded != null) {
                appSpecificDefault.expanded.message
            } else {
                defaultAndroid?.expanded?.message ?: localDefault.expanded.message
            }

        val expanded = ExpandedConfig(
            title = expandedTitle,
            subtitle = expandedSubtitle,
            message = expandedMessage,
            ctaButton = expandedCtaButton,
        )

        return GlobalConfig(
            refreshIntervalHours = refreshIntervalHours,
            carouselTitle = carouselTitle,
            title = title,
            subtitle = subtitle,
            ctaButton = ctaButton,
            expanded = expanded,
        )
    }

    /**
     * Reads only the cache and returns the built-in default when nothing is cached. The order
     * matches mergeConfigs, so the result equals what fetchConfigs would merge from the same map.
     */
    fun refreshIntervalHours(): Int {
        val configs = ConfigsStorage.cachedConfigs ?: return GlobalConfig.DEFAULT.refreshIntervalHours
        val app = MM_Trumpet.getInstance().app
        return configs[app.packageName]?.get("android")?.refreshIntervalHours
            ?: configs[app.packageName]?.get("default")?.refreshIntervalHours
            ?: configs["default"]?.get("android")?.refreshIntervalHours
            ?: GlobalConfig.DEFAULT.refreshIntervalHours
    }
}
