/*
 * Gets an Amazon Publisher Services bid for the MAX banner held by a MAXBannerReference, then
 * starts that banner's MAX load. The bid response or bid error is set on the MAX view as a local
 * extra parameter before the load. Size and slot are fixed once in a DTBAdSize, and each
 * LoadBidderAd call sends a fresh bid request. Keywords go to the same view as an extra parameter,
 * and the mediator load callbacks do nothing here.
 */
package com.torverel.ivorysdk.max;

import androidx.annotation.NonNull;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.applovin.mediation.ads.MaxAdView;
import com.torverel.ivorysdk.core.AdModuleBidderHelper;

/**
 * Asks Amazon Publisher Services for a bid on a MAX banner, then loads the banner with the bid
 * (or with the bid error, so MAX runs its own auction).
 */
public class APSMAXBannerBidderHelper extends AdModuleBidderHelper {
    private final MAXBannerReference _bannerReference;
    private final DTBAdSize _adSize;

    public APSMAXBannerBidderHelper(@NonNull MAXBannerReference bannerReference, int width, int height, @NonNull String slotUUID) {
        _bannerReference = bannerReference;
        _adSize = new DTBAdSize(width, height, slotUUID);
    }

    @Override
    public void LoadBidderAd() {
        // The cast holds because MAXBannerReference returns its MaxAdView. The view is captured
        // now, so both callbacks load the same view.
        MaxAdView adView = (MaxAdView) _bannerReference.GetBannerView();
        DTBAdRequest request = new DTBAdRequest();
        request.setSizes(_adSize);
        request.loadAd(new DTBAdCallback() {
            @Override
            public void onSuccess(DTBAdResponse response) {
                adView.setLocalExtraParameter("amazon_ad_response", response);
                // Both outcomes end in exactly one loadAd call, so a failed bid still lets the
                // banner load through MAX.
                adView.loadAd();
            }

            @Override
            public void onFailure(AdError error) {
                adView.setLocalExtraParameter("amazon_ad_error", error);
                adView.loadAd();
            }
        });
    }

    @Override
    public void InternalSetKeywords(@NonNull String text) {
        ((MaxAdView) _bannerReference.GetBannerView()).setExtraParameter("aps_keywords", text);
    }

    @Override public void InternalOnMediatorAdLoaded() { }
    @Override public void InternalOnMediatorAdLoadFailed(@NonNull String errorText) { }

    @NonNull
    @Override
    public String GetDebugKeywordsName() {
        return "aps";
    }
}
