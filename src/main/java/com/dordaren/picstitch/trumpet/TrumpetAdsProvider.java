/*
 * Adapts the app's ad, consent and upgrade handling to Trumpet's AdsProvider interface as a
 * process-wide singleton. When Trumpet asks for a banner, provideBannerAd builds one with a
 * remove-ads action and sets a flag that TrumpetHelper exposes, so other code can tell the banner
 * was taken; cleanUp resets that flag.
 */
package com.dordaren.picstitch.trumpet;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.dordaren.picstitch.ads.AdBannerContainerView;
import com.dordaren.picstitch.ads.AdsManager;
import com.dordaren.picstitch.iab.UpgradeHelper;
import com.dordaren.picstitch.utils.IvoryHelper;
import com.torverel.ivorysdk.core.Ivory_Java;
import com.torverel.trumpet.ads.AdsProvider;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

class TrumpetAdsProvider implements AdsProvider {
    private static TrumpetAdsProvider INSTANCE;

    /**
     * Synchronized so concurrent first calls build only one instance; later calls ignore the
     * context passed in.
     */
    public static synchronized TrumpetAdsProvider getInstance(@NonNull Context appContext) {
        if (INSTANCE == null) {
            INSTANCE = new TrumpetAdsProvider(appContext);
        }
        return INSTANCE;
    }


    private final Context appContext;
    private boolean isBannerAdInterceptedByTrumpet;

    private TrumpetAdsProvider(@NonNull Context appContext) {
        // Keeps the application context so the singleton never holds an activity.
        this.appContext = appContext.getApplicationContext();
    }

    @Override
    public boolean isAdsEnabled() {
        return AdsManager.canShowAds(appContext);
    }

    @Override
    public boolean getShowAdsInExpandedScreen() {
        return true;
    }

    @Override
    public void cleanUp() {
        isBannerAdInterceptedByTrumpet = false;
    }

    @Override
    public void ensureAdsConsent(@NonNull Function0<Unit> trigger) {
        // The Kotlin trigger is adapted by method reference to the callback IvoryHelper accepts.
        IvoryHelper.checkConsent(trigger::invoke);
    }

    @Override
    public View provideBannerAd(@NonNull Context context, @NonNull ViewGroup parent) {
        isBannerAdInterceptedByTrumpet = true;

        AdBannerContainerView adView = new AdBannerContainerView(context);
        adView.setOnRemoveAdsClickListener((v) -> {
            // The upgrade flow needs a FragmentActivity, so with any other context the click does
            // nothing.
            if (v.getContext() instanceof FragmentActivity) {
                UpgradeHelper.bannerRemoveAdsClicked((FragmentActivity) v.getContext());
            }
        });
        return adView;
    }

    @Override
    public String provideConsentJsForWebView() {
        return Ivory_Java.Instance.Consents.GetConsentJSForWebView();
    }

    @Override
    public void refreshAd(@NonNull View view) {
        // Views not built by provideBannerAd are ignored.
        if (view instanceof AdBannerContainerView) {
            ((AdBannerContainerView) view).invalidateAd();
        }
    }

    public boolean isBannerAdInterceptedByTrumpet() {
        return isBannerAdInterceptedByTrumpet;
    }
}
