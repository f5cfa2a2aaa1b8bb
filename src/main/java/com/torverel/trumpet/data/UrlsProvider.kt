/*
 * Builds the Trumpet server URLs for config, inbox, expanded messages and the newsfeed banner.
 * Each URL is rooted at a server base that is read once from resources and then kept in the server
 * field.
 */
package com.torverel.trumpet.data

import android.content.Context
import com.torverel.mm_trumpet.R
import com.torverel.trumpet.MM_Trumpet
import com.torverel.trumpet.model.Environment
import com.torverel.trumpet.model.Promo

internal object UrlsProvider {

    val AVAILABLE_LANGUAGES: List<String> = listOf(
        "en", "ar", "zh", "zh-TW", "cs", "da", "nl", "fa", "fi", "fr", "de", "el", "he", "hi", "hu",
        "id", "it", "ja", "ko", "ms", "no", "pl", "pt", "ro", "ru", "sk", "es", "sv", "th", "tr",
        "uk", "vi"
    )

    /**
     * The Trumpet server: the setting R.string.trumpet_server_url unless set here first.
     */
    @Volatile
    var server: String? = null

    fun serverUrl(context: Context): String {
        // The first call stores the resource value in server, so later calls, and any value set
        // beforehand, skip the resource lookup.
        return server ?: context.applicationContext.getString(R.string.trumpet_server_url).also { server = it }
    }

    private fun serverUrl(): String = serverUrl(MM_Trumpet.getInstance().context)

    fun configUrl(environment: Environment, language: String): String {
        return "${serverUrl()}/${environment.value}/${validateLanguage(language)}/config_v2.json"
    }

    fun inboxUrl(environment: Environment, language: String): String {
        return "${serverUrl()}/${environment.value}/${validateLanguage(language)}/inbox_v3.json"
    }

    /**
     * Tries the exact tag, then its first two characters, then English: "zh-TW" stays as is,
     * "pt-BR" becomes "pt", and "xx" becomes "en".
     */
    fun validateLanguage(lang: String): String {
        val shortLang = lang.substring(0..1)
        if (AVAILABLE_LANGUAGES.contains(lang)) {
            return lang
        } else if (AVAILABLE_LANGUAGES.contains(shortLang)) {
            return shortLang
        } else {
            return "en"
        }
    }

    fun expandedMessageUrl(promo: Promo): String? {
        val baseUrl = promo.expanded.message.url ?: return null

        // Subscribers get the body_rt_na.html variant of the same page.
        val url = if (MM_Trumpet.getInstance().app.isSubscriber) {
            baseUrl.replace("body_rt.html", "body_rt_na.html")
        } else {
            baseUrl
        }

        return url
    }

    /**
     * The test environment puts the banner under an extra /test segment, while every other
     * environment shares one path.
     */
    fun newsfeedBannerUrl(environment: Environment): String {
        return if (environment == Environment.TEST) {
            "${serverUrl()}/test/discover/banner.html"
        } else {
            "${serverUrl()}/discover/banner.html"
        }
    }
}
