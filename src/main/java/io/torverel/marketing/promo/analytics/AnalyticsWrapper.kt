/*
 * Turns promo and modal events into named analytics events, each carrying a Bundle of parameters,
 * and passes them to the injected AnalyticsProvider. Every method starts from getCampaignParams,
 * which leaves out null or blank fields. Some methods then add a product id or an action url.
 */
package io.torverel.marketing.promo.analytics

import android.os.Bundle

class AnalyticsWrapper(private val analyticsProvider: AnalyticsProvider) {

    fun trackPromoDisplayed(campaignId: String?, campaignName: String?) {
        val bundle = getCampaignParams(
            campaignId = campaignId,
            campaignName = campaignName
        )
        analyticsProvider.trackEvent("marketing_promo_shown", bundle)
    }

    fun trackPromoClosed(campaignId: String?, campaignName: String?) {
        val bundle = getCampaignParams(
            campaignId = campaignId,
            campaignName = campaignName
        )
        analyticsProvider.trackEvent("marketing_promo_closed", bundle)
    }

    /**
     * For example, trackPromoPurchased("7", null, "p1") sends campaignId=7 and productId=p1 with
     * no campaignName key.
     */
    fun trackPromoPurchased(campaignId: String?, campaignName: String?, promoProductId: String?) {
        val bundle = getCampaignParams(
            campaignId = campaignId,
            campaignName = campaignName
        )
        if (!promoProductId.isNullOrBlank()) {
            bundle.putString("productId", promoProductId)
        }
        analyticsProvider.trackEvent("marketing_promo_purchased", bundle)
    }

    fun trackModalDisplayed(campaignId: String?, campaignName: String?) {
        val bundle = getCampaignParams(
            campaignId = campaignId,
            campaignName = campaignName
        )
        analyticsProvider.trackEvent("modal_popup_shown", bundle)
    }

    fun trackModalClosed(campaignId: String?, campaignName: String?) {
        val bundle = getCampaignParams(
            campaignId = campaignId,
            campaignName = campaignName
        )
        analyticsProvider.trackEvent("modal_popup_closed", bundle)
    }

    /**
     * This and trackModalButton2Clicked build the same bundle and differ only in the event name.
     */
    fun trackModalButtonClicked(campaignId: String?, campaignName: String?, actionUrl: String?) {
        val bundle = getCampaignAndActionUrlParams(
            campaignId = campaignId,
            campaignName = campaignName,
            actionUrl = actionUrl,
        )
        analyticsProvider.trackEvent("modal_popup_button", bundle)
    }

    fun trackModalButton2Clicked(campaignId: String?, campaignName: String?, actionUrl: String?) {
        val bundle = getCampaignAndActionUrlParams(
            campaignId = campaignId,
            campaignName = campaignName,
            actionUrl = actionUrl,
        )
        analyticsProvider.trackEvent("modal_popup_button_2", bundle)
    }

    /**
     * Adds "url" only when the url is non-blank, so an empty url leaves the key out rather than
     * storing an empty value.
     */
    private fun getCampaignAndActionUrlParams(
        campaignId: String?,
        campaignName: String?,
        actionUrl: String?
    ): Bundle {
        val bundle = getCampaignParams(
            campaignId = campaignId,
            campaignName = campaignName
        )
        if (!actionUrl.isNullOrBlank()) {
            bundle.putString("url", actionUrl)
        }
        return bundle
    }

    /**
     * A new Bundle is made on every call, so events never share parameters; with both fields
     * blank, the event is sent with an empty bundle.
     */
    private fun getCampaignParams(campaignId: String?, campaignName: String?): Bundle {
        val bundle = Bundle()
        if (!campaignId.isNullOrBlank()) {
            bundle.putString("campaignId", campaignId)
        }
        if (!campaignName.isNullOrBlank()) {
            bundle.putString("campaignName", campaignName)
        }
        return bundle
    }

}
