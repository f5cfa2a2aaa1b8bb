/*
 * Static entry point that wires the Trumpet promotions library into the app and controls where its
 * UI appears. initialize must run before the other calls that use MM_Trumpet.getInstance(). It
 * creates the library, describes the app with its premium status and device locale, and registers
 * the analytics and ads providers. It then sets the carousel and feed titles and starts the promo
 * download. The visibility checks combine remote config flags with a Play Pass check, and
 * premiumStatusChanged passes later changes in ad state to the library.
 */
package com.dordaren.picstitch.trumpet;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dordaren.picstitch.R;
import com.dordaren.picstitch.ads.AdsManager;
import com.dordaren.picstitch.analytics.AnalyticsLogger;
import com.dordaren.reusable.remoteconfig.RemoteConfig;
import com.dordaren.reusable.utils.AppUtils;
import com.torverel.trumpet.MM_Trumpet;
import com.torverel.trumpet.model.App;

import java.util.Locale;

public abstract class TrumpetHelper {
    @Nullable
    private static TrumpetAdsProvider adsProvider;


    ///////////////////////////////////////////////////////////////////
    // Integration
    ///////////////////////////////////////////////////////////////////


    public static void initialize(@NonNull Application application) {
        // Kept so isBannerAdInterceptedByTrumpet can read the provider's flag; it stays null until
        // initialize runs.
        adsProvider = TrumpetAdsProvider.getInstance(application);

        // Created here, before getInstance is used below.
        MM_Trumpet.instantiate(application);

        Locale locale = application.getResources().getConfiguration().locale;
        // Premium means ads cannot be shown, the same test premiumStatusChanged repeats later.
        boolean isPremium = !AdsManager.canShowAds(application);
        com.torverel.trumpet.model.App trumpetApp = new App(
                "Pic Stitch",
                "com.dordaren.picstitch",
                isPremium,
                locale.getCountry(),
                locale.getLanguage());
        MM_Trumpet.getInstance().initialize(
                application,
                trumpetApp,
                TrumpetAnalyticsProvider.getInstance(),
                adsProvider);

        String discoverMore = application.getString(R.string.discover_tips_and_deals);
        MM_Trumpet.getInstance().setCarouselTitle(discoverMore);
        MM_Trumpet.getInstance().setNewsFeedTitle(discoverMore);

        MM_Trumpet.getInstance().downloadPromos();
    }

    public static boolean isBannerAdInterceptedByTrumpet() {
        if (adsProvider != null) {
            return adsProvider.isBannerAdInterceptedByTrumpet();
        }

        // Before initialize has run, this reports false.
        return false;
    }

    public static void premiumStatusChanged(@NonNull Context context) {
        boolean isPremium = !AdsManager.canShowAds(context);
        MM_Trumpet.getInstance().updateSubscriberStatus(isPremium);
    }

    public static void trackTrumpetButtonClick() {
        Bundle params = new Bundle();
        // Tags the event with this app's package name so its source is recorded.
        params.putString("source_app", "com.dordaren.picstitch");
        AnalyticsLogger.logEvent("trumpet_icon", params);
    }


    public static final String PLACEMENT_HOME_SCREEN = "home";
    public static final String PLACEMENT_SETTINGS_SCREEN = "settings";
    public static final String PLACEMENT_EXPORT_SCREEN = "export";

    /**
     * Each placement is shown only when its remote flag is on and the user has no Play Pass, real
     * or forced.
     */
    public static boolean showTrumpetIconOnHomeScreen(Context context) {
        return RemoteConfig.showTrumpetIconOnHomeScreen() && !hasPlayPass(context);
    }

    public static boolean showTrumpetCarouselOnSettingsScreen(Context context) {
        return RemoteConfig.showTrumpetCarouselOnSettingsScreen() && !hasPlayPass(context);
    }

    public static boolean showTrumpetIconOnExportScreen(Context context) {
        return RemoteConfig.showTrumpetCarouselOnExportScreen() && !hasPlayPass(context);
    }

    private static boolean hasPlayPass(Context context) {
        boolean isPremium = AppUtils.isPlayPass(context);
        boolean forcePremium = AppUtils.isForcePlayPass(context);

        return (isPremium || forcePremium);
    }
}
