/*
 * Wraps one MAX banner view and forwards its load, expand, collapse and click events to the
 * MAXAdModuleBridgeHelper. Each event passes this object, so the bridge can tell banners apart.
 * The view is exposed through GetBannerView, which the banner bidder helper casts back to
 * MaxAdView.
 */
package com.torverel.ivorysdk.max;

import android.view.View;

import androidx.annotation.NonNull;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.torverel.ivorysdk.core.BannerReference;

/**
 * One MAX banner view; its ad events go to the bridge's banner callbacks.
 */
public class MAXBannerReference extends BannerReference implements MaxAdViewAdListener {
    private final MaxAdView _adView;
    private final MAXAdModuleBridgeHelper _bridgeHelper;

    public MAXBannerReference(@NonNull MaxAdView adView, @NonNull MAXAdModuleBridgeHelper bridgeHelper) {
        _adView = adView;
        _bridgeHelper = bridgeHelper;
        // Registering here means events arrive as soon as the object exists. Another setListener
        // on the same view would replace this one.
        adView.setListener(this);
    }

    @Override
    public View GetBannerView() {
        return _adView;
    }

    @Override public void onAdLoaded(MaxAd ad) { _bridgeHelper.OnBannerLoaded(this); }
    @Override public void onAdLoadFailed(String adUnitId, MaxError error) { _bridgeHelper.OnBannerLoadFailed(this, error.getMessage()); }
    @Override public void onAdExpanded(MaxAd ad) { _bridgeHelper.OnBannerModalShown(this); }
    @Override public void onAdCollapsed(MaxAd ad) { _bridgeHelper.OnBannerModalHidden(this); }
    /**
     * Clicks report through the modal-clicked callback. Display, hide and display-failure events
     * are ignored for banners.
     */
    @Override public void onAdClicked(MaxAd ad) { _bridgeHelper.OnBannerModalClicked(this); }
    @Override public void onAdDisplayed(MaxAd ad) { }
    @Override public void onAdHidden(MaxAd ad) { }
    @Override public void onAdDisplayFailed(MaxAd ad, MaxError error) { }
}
