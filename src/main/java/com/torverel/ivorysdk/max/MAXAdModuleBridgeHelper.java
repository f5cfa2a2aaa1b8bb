/*
 * Connects the shared ad module base class to the AppLovin MAX SDK for banners, interstitials and
 * rewarded videos. LoadConfig reads settings into fields, and Initialize then applies consent, ad
 * tokens and those settings before starting the SDK, either at once or after ad tokens finish
 * renewing. The SDK's init callback runs FinishSDKInitialization, which registers Amazon Publisher
 * Services and reports readiness. Each Load method builds a MAX ad object, wraps it in a
 * reference, registers this class as revenue listener and loads it, for banners and interstitials
 * optionally through an Amazon bidder helper; the other methods cast the reference back and act on
 * the ad object. The public final On... methods forward ad events to the base class, and
 * onAdRevenuePaid turns each paid impression into a JSON payload.
 */
package com.torverel.ivorysdk.max;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdNetwork;
import com.amazon.device.ads.DTBAdNetworkInfo;
import com.amazon.device.ads.MRAIDPolicy;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.facebook.ads.AdSettings;
import com.inmobi.sdk.InMobiSdk;
import com.torverel.ivorysdk.core.AdModuleBridgeHelper;
import com.torverel.ivorysdk.core.BannerReference;
import com.torverel.ivorysdk.core.Ivory_Java;
import com.torverel.ivorysdk.core.PlatformHelper;
import com.mobilefuse.sdk.MobileFuse;
import com.mobilefuse.sdk.MobileFuseTargetingData;
import com.mobilefuse.sdk.privacy.MobileFusePrivacyPreferences;
import com.uid2.securesignals.gma.UID2MediationAdapter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements MaxAdRevenueListener so every banner, interstitial and rewarded ad created here
 * reports its revenue through onAdRevenuePaid.
 */
public class MAXAdModuleBridgeHelper extends AdModuleBridgeHelper implements MaxAdRevenueListener {
    private UID2MediationAdapter _uid2MediationGAMAdapter;
    /**
     * Defaults to muted; LoadConfig may override it, and Initialize copies it into the SDK
     * settings.
     */
    private boolean _muteAudio = true;
    /**
     * Off unless the config enables it; read both for the SDK's location setting in Initialize and
     * for Amazon geolocation in FinishSDKInitialization.
     */
    private boolean _locationCollection = false;
    /**
     * Opaque white in ARGB; LoadBanner only sets a background when the value differs from this
     * default.
     */
    private int _backgroundColor = 0xFFFFFFFF;

    /**
     * Runs from the SDK's initialization callback. If there is no current activity or it is
     * finishing, it returns before any network is marked initialized and before
     * OnInitializedNative, so readiness is not reported on that path.
     */
    private void FinishSDKInitialization() {
        Activity activity = PlatformHelper.Instance.GetActivity();
        if (activity == null || activity.isFinishing()) { // No usable activity at this point.
            return;
        }

        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle bundle) {}
            public void onActivityDestroyed(@NonNull Activity activity) {}
            public void onActivityPaused(@NonNull Activity activity) {}
            public void onActivityResumed(@NonNull Activity activity) {}
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {}
            public void onActivityStarted(@NonNull Activity activity) {}
            public void onActivityStopped(@NonNull Activity activity) {}
        });

        // Amazon SDK
        if (AdModuleBridgeHelper.TrySettingAdNetworkInitialized("AmazonPublisherServices")) {
            // Reached only when TrySettingAdNetworkInitialized accepted the Amazon network; the
            // app id comes from the APSApplicationId meta-data entry in the manifest, and a
            // missing entry or package leaves it null.
            String APSAppId = null;
            try {
                Object url = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData.get("APSApplicationId");
                if (url != null) {
                    APSAppId = url.toString();
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // A null or empty id skips Amazon registration entirely, but AppLovin is still marked
            // and readiness still reported below.
            if (APSAppId != null && !APSAppId.isEmpty()) {
                AdRegistration.getInstance(APSAppId, activity.getApplicationContext());
                // Tells Amazon its bids are mediated through MAX and sets the MRAID versions and
                // policy it may serve.
                AdRegistration.setAdNetworkInfo(new DTBAdNetworkInfo(DTBAdNetwork.MAX));
                AdRegistration.setMRAIDSupportedVersions(new String[] { "1.0", "2.0", "3.0" });
                AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM);
                // Geolocation is only switched on here, never explicitly off, following the
                // location_collection config value.
                if (_locationCollection) {
                    AdRegistration.useGeoLocation(true);
                }
            }
        }

        // OnInitializedNative is called only after both network flags have been attempted.
        AdModuleBridgeHelper.TrySettingAdNetworkInitialized("AppLovin");
        OnInitializedNative();
    }

    /**
     * Lets the base class parse first and stops with false if it rejects the data. Keys are
     * optional and absent ones keep their current values. A JSONException, for instance a
     * non-boolean mute_audio, is only logged: fields already read keep their new values, later
     * ones stay unchanged, and the method still returns true. Must run before Initialize for mute
     * and location to reach the SDK.
     */
    @Override
    public boolean LoadConfig(@NonNull String configData) {
        if (!super.LoadConfig(configData))
            return false;

        try {
            JSONObject jObj = new JSONObject(configData);

            if (jObj.has("mute_audio"))
                _muteAudio = jObj.getBoolean("mute_audio");

            // Stored as a debug flag in the user profile rather than a field, so Initialize and
            // RenderDebug read the same value.
            if (jObj.has("verbose_logging"))
                Ivory_Java.Instance.UserProfile.SetDebugFlagActive("max_verbose_logging", jObj.getBoolean("verbose_logging"));

            if (jObj.has("location_collection"))
                _locationCollection = jObj.getBoolean("location_collection");

            // Only an object value is used; a color given as a string or number is ignored.
            // Channels are floats, e.g. {a:1,r:0,g:0.5,b:1} becomes 0xFF0080FF through
            // ARGBtoColorInt.
            if (jObj.has("banner_background_color") && jObj.get("banner_background_color") instanceof JSONObject) {
                JSONObject backColor = jObj.getJSONObject("banner_background_color");
                _backgroundColor = ARGBtoColorInt((float) backColor.getDouble("a"), (float) backColor.getDouble("r"), (float) backColor.getDouble("g"), (float) backColor.getDouble("b"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Builds an InMobi unified-id object from two tokens and passes the ATS token to MobileFuse.
     * Called once from Initialize and again on the main thread whenever a token value changes.
     */
    private void UpdateAdTokens() {
        try {
            JSONObject atsObj = new JSONObject();
            // Each JSON key comes from remote config, falling back to a fixed name when the config
            // returns an empty string.
            String key = Ivory_Java.Instance.RemoteConfigs.GetStringValue("inmobi_liveramp_key");
            atsObj.put(!key.isEmpty() ? key : "live Ramp", Ivory_Java.Instance.AdTokens.GetAdToken("ATS"));
            key = Ivory_Java.Instance.RemoteConfigs.GetStringValue("inmobi_id5_key");
            atsObj.put(!key.isEmpty() ? key : "id5", Ivory_Java.Instance.AdTokens.GetAdToken("ID5"));
            InMobiSdk.setPublisherProvidedUnifiedId(atsObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Mobilefuse: LiveRamp identity envelope
        MobileFuseTargetingData.setLiveRampEnvelope(Ivory_Java.Instance.AdTokens.GetAdToken("ATS"));
    }

    /**
     * Overload used by the consent-change listener, taking whatever activity is current when the
     * posted task runs.
     */
    private void UpdateUserConsent() {
        UpdateUserConsent(PlatformHelper.Instance.GetActivity());
    }

    /**
     * Only an explicit ConsentGiven for the Targeting category counts as consent; any other status
     * is treated as refusal. With a null activity the AppLovin settings are skipped, but the
     * Audience Network and MobileFuse settings below are still applied.
     */
    private void UpdateUserConsent(Activity activity) {
        boolean hasConsent = Ivory_Java.Instance.Consents.GetUserConsentStatus(Ivory_Java.ConsentCategory.Targeting) == Ivory_Java.ConsentStatus.ConsentGiven;

        if (activity != null) {
            AppLovinPrivacySettings.setHasUserConsent(hasConsent, activity);

            // Do-not-sell is only written under the CPRA consent UI; other UI types leave the
            // AppLovin value as it was.
            if (Ivory_Java.Instance.Consents.GetConsentUIType() == Ivory_Java.ConsentUIType.CPRA) {
                AppLovinPrivacySettings.setDoNotSell(!hasConsent, activity);
            }
        }

        // AudienceNetwork: limited data use when CPRA consent is not given
        if (Ivory_Java.Instance.Consents.GetConsentUIType() == Ivory_Java.ConsentUIType.CPRA && !hasConsent) {
            // Under CPRA without consent, LDU with country and state 0 is set; in every other case
            // an empty options array replaces it, so a later grant of consent drops the earlier
            // LDU setting.
            AdSettings.setDataProcessingOptions(new String[] { "LDU" }, 0, 0);
        } else {
            AdSettings.setDataProcessingOptions(new String[] { });
        }

        // Mobilefuse privacy preferences
        if (Ivory_Java.Instance.Consents.GetConsentUIType() == Ivory_Java.ConsentUIType.CPRA) {
            // Preferences are only pushed under CPRA; the US privacy string is read from
            // persistent data with an empty default.
            MobileFuse.setPrivacyPreferences(new MobileFusePrivacyPreferences.Builder()
                    .setSubjectToCoppa(false)
                    .setDoNotTrack(!hasConsent)
                    // US privacy consent string stored by Ivory
                    .setUsPrivacyConsentString(PlatformHelper.Instance.GetPersistentData("IABUSPrivacy_String", ""))
                    .build());
        }
    }

    /**
     * Order matters: consent and age flags are applied before the SDK is started, settings from
     * LoadConfig are copied in, and the UID2 token is attached as an extra parameter before
     * initialization. Both validation checks only log and do not stop initialization; the method
     * always returns true, while readiness is reported later through FinishSDKInitialization.
     */
    @Override
    public boolean Initialize(@NonNull Activity activity, @NonNull String sdkKey) {
        if (!Ivory_Java.Instance.Consents.IsReady()) {
            Ivory_Java.Instance.Debug.AddWarning("MAX Initialize is called but Consents modules is not initialized.", false);
        }

        // Validate sdkKey matches the sdk key in the manifest
        if (!sdkKey.equals(PlatformHelper.Instance.GetManifestValue("applovin.sdk.key"))) {
            Ivory_Java.Instance.Debug.AddError("applovin.sdk.key found in AndroidManifest.xml is not equal to sdk_key found in Ivory Config!", true);
        }

        {
            // Apply consent now and again whenever it changes.
            UpdateUserConsent(activity);
            // The consent update is posted to the main looper rather than run on the event's
            // thread.
            Ivory_Java.Instance.Events.AddSystemEventListener(Ivory_Java.SystemEvents.CONSENTS_SdkConsentChanged, (eventName, eventArg) -> {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(() -> {
                    UpdateUserConsent();
                });
            });
        }

        // Your age restriction
        AppLovinPrivacySettings.setIsAgeRestrictedUser(false, activity);

        // Settings are written on the SDK instance before initializeSdk is called below.
        AppLovinSdk sdk = AppLovinSdk.getInstance(activity);
        sdk.getSettings().setVerboseLogging(Ivory_Java.Instance.UserProfile.IsDebugFlagActive("max_verbose_logging", false));
        sdk.getSettings().setMuted(_muteAudio);
        sdk.getSettings().setLocationCollectionEnabled(_locationCollection);
        sdk.setMediationProvider("max");

        _uid2MediationGAMAdapter = new UID2MediationAdapter();
        sdk.getSettings().setExtraParameter("uid2_token", Ivory_Java.Instance.AdTokens.GetAdToken("UID2"));

        UpdateAdTokens();
        // On every token change the UID2 parameter and the other tokens are refreshed; this is
        // skipped if no activity is current when the posted task runs.
        Ivory_Java.Instance.Events.AddSystemEventListener(Ivory_Java.SystemEvents.AD_TOKENS_TOKEN_ValueChanged, (eventName, eventArg) -> {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> {
                Activity currentActivity = PlatformHelper.Instance.GetActivity();
                if (currentActivity != null) {
                    AppLovinSdk.getInstance(currentActivity).getSettings().setExtraParameter("uid2_token", Ivory_Java.Instance.AdTokens.GetAdToken("UID2"));

                    UpdateAdTokens();
                }
            });
        });

        // Wait for ad tokens if required!
        if (Ivory_Java.Instance.RemoteConfigs.GetBooleanValue("ivory_max_init_wait_for_ad_tokens", true) && Ivory_Java.Instance.AdTokens.IsRenewingTokens()) {
            // Deferred start: each RenewCompleted event checks again, and the SDK is only started
            // once no renewal remains. The listener returns true after starting the SDK and false
            // while renewal continues; that value goes back to SystemAddRemovableListener.
            Ivory_Java.Instance.Events.SystemAddRemovableListener(Ivory_Java.SystemEvents.AD_TOKENS_TOKEN_RenewCompleted, (eventName, eventArg) -> {
                if (!Ivory_Java.Instance.AdTokens.IsRenewingTokens()) {
                    AppLovinSdk.initializeSdk(activity, new AppLovinSdk.SdkInitializationListener() {
                        @Override
                        public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                            FinishSDKInitialization();

                            // Store the MAX user identifier as a consent id
                            Activity mainActivity = PlatformHelper.Instance.GetActivity();
                            if (mainActivity != null) {
                                String uuid = AppLovinSdk.getInstance(mainActivity).getUserIdentifier();
                                // A null identifier is stored as the literal text null so a value
                                // is still recorded.
                                Ivory_Java.Instance.Consents.SetConsentId("max_user_identifier", uuid == null ? "null" : uuid);
                            }
                        }
                    });
                    return true;
                }
                return false;
            });
        } else {
            // Immediate start, used when waiting is disabled by remote config or no token renewal
            // is in progress; the callback matches the deferred one.
            AppLovinSdk.initializeSdk(activity, new AppLovinSdk.SdkInitializationListener() {
                @Override
                public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                    FinishSDKInitialization();

                    // Store the MAX user identifier as a consent id
                    Activity mainActivity = PlatformHelper.Instance.GetActivity();
                    if (mainActivity != null) {
                        String uuid = AppLovinSdk.getInstance(mainActivity).getUserIdentifier();
                        Ivory_Java.Instance.Consents.SetConsentId("max_user_identifier", uuid == null ? "null" : uuid);
                    }
                }
            });
        }

        return true;
    }

    /**
     * Adds MAX controls to the debug UI after the base class's own. The mediation debugger,
     * creative debugger, mute and location buttons only switch things on; nothing here turns them
     * off again.
     */
    @Override
    public void RenderDebug() {
        super.RenderDebug();

        if (Ivory_Java.Instance.Debug.ImGuiButton("Show Mediation Debugger")) {
            AppLovinSdk.getInstance(PlatformHelper.Instance.GetApplication()).showMediationDebugger();
        }

        if (Ivory_Java.Instance.Debug.ImGuiButton("Enable Creative Debugger")) {
            AppLovinSdk.getInstance(PlatformHelper.Instance.GetApplication()).getSettings().setCreativeDebuggerEnabled(true);
        }

        boolean verboseLogging = Ivory_Java.Instance.UserProfile.IsDebugFlagActive("max_verbose_logging", false);
        // The checkbox returns its new state; a difference from the stored flag means it was
        // toggled, so both the flag and the live SDK setting are flipped.
        if (Ivory_Java.Instance.Debug.ImGuiCheckbox("Verbose Logging", verboseLogging) != verboseLogging) {
            Ivory_Java.Instance.UserProfile.SetDebugFlagActive("max_verbose_logging", !verboseLogging);
            AppLovinSdk.getInstance(PlatformHelper.Instance.GetApplication()).getSettings().setVerboseLogging(!verboseLogging);
        }

        if (Ivory_Java.Instance.Debug.ImGuiButton("Mute Audio")) {
            AppLovinSdk.getInstance(PlatformHelper.Instance.GetApplication()).getSettings().setMuted(true);
        }
        if (Ivory_Java.Instance.Debug.ImGuiButton("Enable Location Collection")) {
            AppLovinSdk.getInstance(PlatformHelper.Instance.GetApplication()).getSettings().setLocationCollectionEnabled(true);
        }
        if (Ivory_Java.Instance.Debug.ImGuiCollapsingHeader("AppLovinPrivacySettings")) {
            Ivory_Java.Instance.Debug.ImGuiTextWrapped("hasUserConsent:" + AppLovinPrivacySettings.hasUserConsent(PlatformHelper.Instance.GetApplication()));
            Ivory_Java.Instance.Debug.ImGuiTextWrapped("isUserConsentSet:" + AppLovinPrivacySettings.isUserConsentSet(PlatformHelper.Instance.GetApplication()));
            Ivory_Java.Instance.Debug.ImGuiTextWrapped("isAgeRestrictedUserSet:" + AppLovinPrivacySettings.isAgeRestrictedUserSet(PlatformHelper.Instance.GetApplication()));
            Ivory_Java.Instance.Debug.ImGuiTextWrapped("isAgeRestrictedUser:" + AppLovinPrivacySettings.isAgeRestrictedUser(PlatformHelper.Instance.GetApplication()));
            Ivory_Java.Instance.Debug.ImGuiTextWrapped("isDoNotSell:" + AppLovinPrivacySettings.isDoNotSell(PlatformHelper.Instance.GetApplication()));
            Ivory_Java.Instance.Debug.ImGuiTextWrapped("isDoNotSellSet:" + AppLovinPrivacySettings.isDoNotSellSet(PlatformHelper.Instance.GetApplication()));
        }
    }

    // region Banners

    @Override
    public BannerAdInstance CreateBannerAdInstance(@NonNull String adUnitId, float width, float height, String[] extraBidKeys, float[] extraBidPrices, float[] extraBidWeights, String[] extraBidSources, String[] extraBidTrackers) {
        // Each banner slot gets a SingleBannerAdInstance holding this helper and the extra bid
        // arrays it was given.
        return new SingleBannerAdInstance(this, adUnitId, width, height, extraBidKeys, extraBidPrices, extraBidWeights, extraBidSources, extraBidTrackers);
    }

    /**
     * Any size at least 300 wide and 250 high uses the MREC format, e.g. 300x250 or 320x480, while
     * 320x50 falls back to the standard banner format. The view starts hidden with auto-refresh
     * stopped, so nothing shows or refreshes until ShowBanner.
     */
    @Override
    public BannerReference LoadBanner(@NonNull Activity activity, @NonNull String adUnitId, float width, float height, @Nullable String bidSource, @Nullable JSONObject extraBidData) {
        AppLovinSdk.getInstance(activity).setMediationProvider("max");

        MaxAdView adView;
        if (width >= 300 && height >= 250) {
            adView = new MaxAdView(adUnitId, MaxAdFormat.MREC, activity);
        } else {
            adView = new MaxAdView(adUnitId, activity);
        }
        adView.setExtraParameter("allow_pause_auto_refresh_immediately", "true");
        adView.setVisibility(View.GONE);
        adView.stopAutoRefresh();

        MAXBannerReference bannerReference = new MAXBannerReference(adView, this);

        // Width and height are multiplied by _displayDensity, e.g. 320x50 at density 2.0 gives
        // 640x100 pixels; the int cast drops fractions.
        FrameLayout.LayoutParams bannerTotalLayoutParams = new FrameLayout.LayoutParams(
                (int)(_displayDensity * width),
                (int)(_displayDensity * height)
        );
        bannerTotalLayoutParams.gravity = Gravity.CENTER;
        adView.setLayoutParams(bannerTotalLayoutParams);

        if (_backgroundColor != 0xFFFFFFFF) { // <= White Color
            adView.setBackgroundColor(_backgroundColor);
        }

        // Similar to MaxAdListener, but analytics only listener with revenue data
        adView.setRevenueListener(this);

        // APS Bid Integration
        if (bidSource != null && bidSource.equals("AmazonPublisherServices") && extraBidData != null) {
            // The Amazon bidder is used only when the bid source is exactly
            // AmazonPublisherServices and bid data is present; it needs width, height and
            // slotUUID, and a missing key throws before the helper is built, so the plain loadAd
            // below runs instead.
            try {
                new APSMAXBannerBidderHelper(bannerReference, extraBidData.getInt("width"), extraBidData.getInt("height"), extraBidData.getString("slotUUID")).LoadBidderAd();
            } catch (JSONException e) {
                e.printStackTrace();
                // If bidder fails - we load normally without it...
                adView.loadAd();
            }
        } else {
            adView.loadAd();
        }

        // Returned while the load is still pending.
        return bannerReference;
    }

    @Override
    public boolean ReloadBanner(@NonNull BannerReference bannerReference) {
        // Every banner method assumes the reference wraps a MaxAdView created by LoadBanner;
        // another view type throws ClassCastException.
        MaxAdView adView = (MaxAdView) bannerReference.GetBannerView();
        adView.loadAd();
        return true;
    }

    @Override
    public void UnloadBanner(@NonNull BannerReference bannerReference) {
        MaxAdView adView = (MaxAdView) bannerReference.GetBannerView();
        adView.destroy();
    }

    @Override
    public boolean ShowBanner(@NonNull BannerReference bannerReference) {
        // Visibility and auto-refresh are switched together, mirroring HideBanner, so a hidden
        // banner does not refresh.
        MaxAdView adView = (MaxAdView) bannerReference.GetBannerView();
        adView.setVisibility(View.VISIBLE);
        adView.startAutoRefresh();
        OnBannerShown(bannerReference);
        return true;
    }

    @Override
    public boolean HideBanner(@NonNull BannerReference bannerReference) {
        MaxAdView adView = (MaxAdView) bannerReference.GetBannerView();
        adView.setVisibility(View.GONE);
        adView.stopAutoRefresh();
        OnBannerHidden(bannerReference);
        return true;
    }

    @Override
    public boolean IsBannerShown(@NonNull BannerReference bannerReference) {
        MaxAdView adView = (MaxAdView) bannerReference.GetBannerView();
        // Shown state is read back from visibility, which only LoadBanner, ShowBanner and
        // HideBanner set in this class.
        return adView.getVisibility() == View.VISIBLE;
    }

    // Hook for this ad module to the normal banner callback...
    public final void OnBannerLoaded(@NonNull MAXBannerReference bannerReference) {
        // Forwards to the base class handler unchanged; the same pattern holds for every On...
        // hook below.
        super.OnBannerLoaded(bannerReference);
    }

    // Hook for this ad module to the normal banner callback...
    public final void OnBannerLoadFailed(@NonNull MAXBannerReference bannerReference, String adError) {
        super.OnBannerLoadFailed(bannerReference, adError);
    }

    public final void OnBannerModalShown(@NonNull MAXBannerReference bannerReference) {
        super.OnBannerModalShown(bannerReference);
    }

    public final void OnBannerModalHidden(@NonNull MAXBannerReference bannerReference) {
        super.OnBannerModalHidden(bannerReference);
    }

    public final void OnBannerModalClicked(@NonNull MAXBannerReference bannerReference) {
        super.OnBannerModalClicked(bannerReference);
    }
    // endregion

    // region Interstitials

    @Override
    public Object LoadInterstitial(@NonNull Activity activity, @NonNull String adUnitId, @Nullable String bidSource, @Nullable JSONObject extraBidData) {
        // Only load for the current activity
        if (activity != PlatformHelper.Instance.GetActivity()) {
            // Null tells the caller nothing was loaded, as when the request names an activity that
            // is not the current one.
            return null;
        }

        // The mediation provider is set on each load, as in LoadBanner and LoadRewardedVideo.
        AppLovinSdk.getInstance(activity).setMediationProvider("max");
        MaxInterstitialAd interstitial = new MaxInterstitialAd(adUnitId, activity);
        MAXInterstitialReference reference = new MAXInterstitialReference(interstitial, this);

        // Similar to MaxAdListener, but analytics only listener with revenue data
        interstitial.setRevenueListener(this);

        // APS Bid Integration
        if (bidSource != null && bidSource.equals("AmazonPublisherServices") && extraBidData != null) {
            try {
                // isVideo defaults to false when absent; only a missing slotUUID makes the bidder
                // path fall back to a plain load.
                new APSMAXInterstitialBidderHelper(reference, extraBidData.optBoolean("isVideo", false), extraBidData.getString("slotUUID")).LoadBidderAd();
            } catch (JSONException e) {
                e.printStackTrace();
                // If bidder fails - we load normally without it...
                interstitial.loadAd();
            }
        } else {
            interstitial.loadAd();
        }

        return reference;
    }

    @Override
    public boolean ReloadInterstitial(@NonNull Object reference) {
        // Casts back to the MAXInterstitialReference made in LoadInterstitial, then reports the
        // loading state to the base class after starting the load.
        MaxInterstitialAd interstitial = ((MAXInterstitialReference)reference).GetInterstitialAd();
        interstitial.loadAd();
        // Report that the interstitial is loading
        super.OnInterstitialLoading(reference);
        return true;
    }

    @Override
    public void UnloadInterstitial(@NonNull Object reference) {
        MaxInterstitialAd interstitial = ((MAXInterstitialReference)reference).GetInterstitialAd();
        interstitial.destroy();
    }

    @Override
    public boolean ShowInterstitial(@NonNull Object reference) {
        MaxInterstitialAd interstitial = ((MAXInterstitialReference)reference).GetInterstitialAd();
        // Showing is refused, with false, until MAX reports the ad ready; no load is triggered
        // here.
        if (interstitial.isReady()) {
            interstitial.showAd();
            return true;
        }
        return false;
    }

    @Override
    public boolean IsInterstitialLoaded(@NonNull Object reference) {
        MaxInterstitialAd interstitial = ((MAXInterstitialReference)reference).GetInterstitialAd();
        return interstitial.isReady();
    }

    // Hook for this ad module to the normal interstitial callback...
    public final void OnInterstitialLoaded(@NonNull MAXInterstitialReference reference) {
        super.OnInterstitialLoaded(reference);
    }

    // Hook for this ad module to the normal interstitial callback...
    public final void OnInterstitialLoadFailed(@NonNull MAXInterstitialReference reference, String adError) {
        super.OnInterstitialLoadFailed(reference, adError);
    }

    public final void OnInterstitialWillShow(@NonNull MAXInterstitialReference reference) {
        super.OnInterstitialWillShow(reference);
    }

    public final void OnInterstitialShown(@NonNull MAXInterstitialReference reference) {
        super.OnInterstitialShown(reference);
    }

    public final void OnInterstitialWillHide(@NonNull MAXInterstitialReference reference) {
        super.OnInterstitialWillHide(reference);
    }

    public final void OnInterstitialHidden(@NonNull MAXInterstitialReference reference) {
        super.OnInterstitialHidden(reference);
    }

    public final void OnInterstitialExpired(@NonNull MAXInterstitialReference reference) {
        super.OnInterstitialExpired(reference);
    }

    public final void OnInterstitialClicked(@NonNull MAXInterstitialReference reference) {
        super.OnInterstitialClicked(reference);
    }

    // endregion

    // region Rewarded Videos

    @Override
    public Object LoadRewardedVideo(@NonNull String adUnitId) {
        // Uses the current activity; without one it returns null and nothing is loaded. There is
        // no Amazon bidder path for rewarded ads, and the ad is loaded at once.
        Activity activity = PlatformHelper.Instance.GetActivity();
        if (activity == null)
            return null;

        AppLovinSdk.getInstance(activity).setMediationProvider("max");
        // Obtained through getInstance with the ad unit id instead of being constructed, unlike
        // the interstitial.
        MaxRewardedAd interstitial = MaxRewardedAd.getInstance(adUnitId, activity);
        MAXRewardedAdReference reference = new MAXRewardedAdReference(interstitial, this);

        interstitial.setRevenueListener(this);
        interstitial.loadAd();

        return reference;
    }

    @Override
    public boolean ReloadRewardedVideo(@NonNull Object reference) {
        MaxRewardedAd interstitial = ((MAXRewardedAdReference)reference).GetRewardedAd();
        // Starts another load without reporting a loading state here.
        interstitial.loadAd();
        return true;
    }

    @Override
    public void UnloadRewardedVideo(@NonNull Object reference) {
        MaxRewardedAd interstitial = ((MAXRewardedAdReference)reference).GetRewardedAd();
        interstitial.destroy();
    }

    @Override
    public boolean ShowRewardedVideo(@NonNull Object reference) {
        MaxRewardedAd interstitial = ((MAXRewardedAdReference)reference).GetRewardedAd();
        // Returns false without showing when the ad is not ready.
        if (interstitial.isReady()) {
            interstitial.showAd();
            return true;
        }
        return false;
    }

    @Override
    public boolean IsRewardedVideoLoaded(@NonNull Object reference) {
        MaxRewardedAd interstitial = ((MAXRewardedAdReference)reference).GetRewardedAd();
        return interstitial.isReady();
    }

    // Hook for this ad module to the normal rewarded video callback...
    public final void OnRewardedVideoLoading(@NonNull MAXRewardedAdReference reference) {
        // Rewarded events go to the base class's ...Native methods, unlike the banner and
        // interstitial hooks.
        super.OnRewardedVideoLoadingNative(reference);
    }

    public final void OnRewardedVideoLoaded(@NonNull MAXRewardedAdReference reference) {
        super.OnRewardedVideoLoadedNative(reference);
    }

    public final void OnRewardedVideoLoadFailed(@NonNull MAXRewardedAdReference reference, @NonNull String errorMessage) {
        super.OnRewardedVideoLoadFailedNative(reference, errorMessage);
    }

    public final void OnRewardedVideoWillShow(@NonNull MAXRewardedAdReference reference) {
        super.OnRewardedVideoWillShowNative(reference);
    }

    public final void OnRewardedVideoShown(@NonNull MAXRewardedAdReference reference) {
        super.OnRewardedVideoShownNative(reference);
    }

    public final void OnRewardedVideoWillHide(@NonNull MAXRewardedAdReference reference) {
        super.OnRewardedVideoWillHideNative(reference);
    }

    public final void OnRewardedVideoHidden(@NonNull MAXRewardedAdReference reference) {
        super.OnRewardedVideoHiddenNative(reference);
    }

    public final void OnRewardedVideoExpired(@NonNull MAXRewardedAdReference reference) {
        super.OnRewardedVideoExpiredNative(reference);
    }

    public final void OnRewardedVideoPlayFailed(@NonNull MAXRewardedAdReference reference, @NonNull String errorMessage) {
        super.OnRewardedVideoPlayFailedNative(reference, errorMessage);
    }

    public final void OnRewardedVideoClicked(@NonNull MAXRewardedAdReference reference) {
        super.OnRewardedVideoClickedNative(reference);
    }

    public final void OnRewardedVideoRewarded(@NonNull MAXRewardedAdReference reference, @NonNull String rewardData) {
        super.OnRewardedVideoRewardedNative(reference, rewardData);
    }
    // endregion

    @Override
    public void onAdRevenuePaid(MaxAd ad) {
        // Called for every ad format; forwards the revenue data to OnAdImpressionTracked
        JSONObject jObj = new JSONObject();
        // Only mediator and ad unit id are always present. A getRevenue result of -1 leaves out
        // value and currency; otherwise the currency is given as USD. A JSONException stops adding
        // fields, but the partial object is still passed to OnAdImpressionTracked.
        try {
            double preciseRevenue = ad.getRevenue();
            if (preciseRevenue != -1.0f) {
                jObj.put("ad_value", preciseRevenue);
                jObj.put("ad_currency", "USD");
            }

            jObj.put("ad_mediator", "MAX");
            jObj.put("adunit_id", ad.getAdUnitId());

            // Country is only added when the SDK has a configuration object.
            AppLovinSdkConfiguration config = AppLovinSdk.getInstance(PlatformHelper.Instance.GetApplication()).getConfiguration();
            if (config != null) {
                jObj.put("ad_country", AppLovinSdk.getInstance(PlatformHelper.Instance.GetApplication()).getConfiguration().getCountryCode());
            }
            if (ad.getNetworkName() != null) {
                jObj.put("ad_source", ad.getNetworkName());
            }
            if (ad.getNetworkPlacement() != null) {
                jObj.put("ad_source_network_id", ad.getNetworkPlacement());
            }
            if (ad.getPlacement() != null) {
                jObj.put("ad_source_id", ad.getPlacement());
            }
            if (ad.getFormat() != null) {
                jObj.put("ad_format", ad.getFormat().getDisplayName());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OnAdImpressionTracked(jObj);
    }

    /**
     * Channels are expected in 0..1; each is scaled to 0..255 with rounding and packed as A, R, G,
     * B from the high byte down. Example: a=1, r=0, g=0.5, b=1 gives 255, 0, 128 (0.5*255+0.5 =
     * 128.0), 255, i.e. 0xFF0080FF, which is negative as an int because the alpha byte sets the
     * sign bit.
     */
    public static int ARGBtoColorInt(float a, float r, float g, float b) {
        return ((int)(a * 255 + 0.5f) << 24) |
                ((int)(r * 255 + 0.5f) << 16) |
                ((int)(g * 255 + 0.5f) << 8) |
                ((int)(b * 255 + 0.5f));
    }
}
