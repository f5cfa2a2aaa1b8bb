/*
 * Declares the contract for banner ads: enablement, creating and refreshing banner views, consent
 * gating before ads, cleanup, and a consent string for web views.
 */
package com.torverel.trumpet.ads

import android.content.Context
import android.view.View
import android.view.ViewGroup

interface AdsProvider {
    val isAdsEnabled: Boolean
    fun provideBannerAd(context: Context, parent: ViewGroup): View
    fun refreshAd(bannerAd: View)
    val showAdsInExpandedScreen: Boolean
    fun ensureAdsConsent(onConsentProvided: () -> Unit)
    fun cleanUp()
    fun provideConsentJsForWebView(): String
}
