/*
 * Wraps one MAX interstitial and turns its listener events into the bridge's interstitial
 * callbacks, each passing this reference. The bidder helper reaches the ad through
 * GetInterstitialAd to load it.
 */
package com.torverel.ivorysdk.max;

import androidx.annotation.NonNull;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;

/**
 * One MAX interstitial; its ad events go to the bridge's interstitial callbacks. A failed display
 * counts as hidden, so the ad can be loaded again.
 */
public class MAXInterstitialReference implements MaxAdListener {
    private final MaxInterstitialAd _interstitialAd;
    private final MAXAdModuleBridgeHelper _bridgeHelper;

    public MAXInterstitialReference(@NonNull MaxInterstitialAd interstitialAd, @NonNull MAXAdModuleBridgeHelper bridgeHelper) {
        _interstitialAd = interstitialAd;
        _bridgeHelper = bridgeHelper;
        // The reference becomes the ad's listener from construction on, replacing any earlier one.
        interstitialAd.setListener(this);
    }

    public MaxInterstitialAd GetInterstitialAd() {
        return _interstitialAd;
    }

    @Override public void onAdLoaded(MaxAd ad) { _bridgeHelper.OnInterstitialLoaded(this); }
    @Override public void onAdLoadFailed(String adUnitId, MaxError error) { _bridgeHelper.OnInterstitialLoadFailed(this, error.getMessage()); }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        // MAX reports a single displayed event, so the will-show and shown callbacks fire back to
        // back, in that order.
        _bridgeHelper.OnInterstitialWillShow(this);
        _bridgeHelper.OnInterstitialShown(this);
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        _bridgeHelper.OnInterstitialWillHide(this);
        _bridgeHelper.OnInterstitialHidden(this);
    }

    @Override public void onAdClicked(MaxAd ad) { _bridgeHelper.OnInterstitialClicked(this); }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        // Only the hidden callback runs here. No will-hide is sent, and no will-show came before,
        // so the bridge sees the ad close without ever having shown.
        _bridgeHelper.OnInterstitialHidden(this);
    }
}
