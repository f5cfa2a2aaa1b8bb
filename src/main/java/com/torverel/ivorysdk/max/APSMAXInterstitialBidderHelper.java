/*
 * Gets an Amazon Publisher Services bid for the MAX interstitial of a MAXInterstitialReference,
 * then starts its MAX load. The bid response or bid error is set as a local extra parameter first.
 * The DTBAdSize is built once from the slot and the video flag, and each LoadBidderAd call sends a
 * new request. Unlike the banner helper, keywords are dropped, and the mediator callbacks do
 * nothing.
 */
package com.torverel.ivorysdk.max;

import androidx.annotation.NonNull;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.torverel.ivorysdk.core.AdModuleBidderHelper;

/**
 * Asks Amazon Publisher Services for a display or video bid on a MAX interstitial, then loads it
 * with the bid (or with the bid error, so MAX runs its own auction).
 */
public class APSMAXInterstitialBidderHelper extends AdModuleBidderHelper {
    private final MAXInterstitialReference _interstitialReference;
    private final DTBAdSize _adSize;

    public APSMAXInterstitialBidderHelper(@NonNull MAXInterstitialReference interstitialReference, boolean isVideo, @NonNull String slotUUID) {
        _interstitialReference = interstitialReference;
        _adSize = DTBAdSize.interstitial(slotUUID, isVideo);
    }

    @Override
    public void LoadBidderAd() {
        // Fetched before the request so both callbacks load the same interstitial.
        MaxInterstitialAd interstitialAd = _interstitialReference.GetInterstitialAd();
        DTBAdRequest request = new DTBAdRequest();
        request.setSizes(_adSize);
        request.loadAd(new DTBAdCallback() {
            @Override
            public void onSuccess(DTBAdResponse response) {
                interstitialAd.setLocalExtraParameter("amazon_ad_response", response);
                interstitialAd.loadAd();
            }

            @Override
            public void onFailure(AdError error) {
                // A failed bid still ends in loadAd, so the interstitial loads through MAX without
                // an Amazon bid.
                interstitialAd.setLocalExtraParameter("amazon_ad_error", error);
                interstitialAd.loadAd();
            }
        });
    }

    @Override public void InternalSetKeywords(@NonNull String text) { }
    @Override public void InternalOnMediatorAdLoaded() { }
    @Override public void InternalOnMediatorAdLoadFailed(@NonNull String errorText) { }

    @NonNull
    @Override
    public String GetDebugKeywordsName() {
        return "aps";
    }
}
