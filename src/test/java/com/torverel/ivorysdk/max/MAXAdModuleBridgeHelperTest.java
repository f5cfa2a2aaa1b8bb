/*
 * Drives the MAX ad bridge helper through NativeBridge.Call by entry-point name. A listener
 * records, in arrival order, the callback names sent back to the native side. initialize() brings
 * the SDK up and then clears the recorded callbacks, so each test's expected list starts with its
 * own ad calls. An ad's load completes only when the main looper is idled, so the tests idle
 * between loading and showing. The last test checks that a targeting consent change reaches
 * AppLovinPrivacySettings.
 */
package com.torverel.ivorysdk.max;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.dordaren.reusable.remoteconfig.RemoteConfig;
import com.torverel.ivorysdk.core.Ivory_Java;
import com.torverel.ivorysdk.core.NativeBridge;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Ivory core's native side drives the MAX bridge through its entry points, on the AppLovin stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MAXAdModuleBridgeHelperTest {
    private final List<String> callbacks = new ArrayList<>();
    private final NativeBridge.Listener listener = (module, callback, args) -> {
        callbacks.add(callback);
        System.out.println("native side <- " + callback);
    };
    private Activity activity;
    private MAXAdModuleBridgeHelper max;

    @Before
    public void setUp() {
        RemoteConfig.init(); // the app's start-up, which starts the Ivory core
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        NativeBridge.AddListener(listener);
        max = new MAXAdModuleBridgeHelper();
    }

    @After
    public void tearDown() {
        NativeBridge.RemoveListener(listener);
    }

    private void initialize() {
        // The SDK key is the only argument, and success is the boolean return value.
        assertTrue((Boolean) NativeBridge.Call(max, "Initialize", "sdk-key"));
        idle();
        assertEquals(Arrays.asList("OnInitializedNative"), callbacks);
        // Clearing here keeps OnInitializedNative out of each test's expected list.
        callbacks.clear();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Object loadBanner() {
        // The name and a 320 by 50 size come first. Six one-element arrays follow: a unit id, its
        // width, its height, and two null strings.
        return NativeBridge.Call(max, "LoadBanner", "home", 320f, 50f, new String[] {"banner-unit"}, new float[] {320f}, new float[] {50f}, new String[] {null}, new String[] {null});
    }

    @Test
    public void bannerLoadsShowsAndHides() {
        initialize();
        // The returned object is the banner handle that every later banner call takes.
        Object banner = loadBanner();
        idle();
        assertTrue((Boolean) NativeBridge.Call(max, "ShowBanner", banner));
        assertTrue((Boolean) NativeBridge.Call(max, "IsBannerShown", banner));
        assertTrue((Boolean) NativeBridge.Call(max, "HideBanner", banner));
        assertFalse((Boolean) NativeBridge.Call(max, "IsBannerShown", banner));
        assertEquals(Arrays.asList("OnBannerLoadedNative", "OnBannerShownNative", "OnBannerHiddenNative"), callbacks);
    }

    @Test
    public void interstitialLoadsShowsAndCloses() {
        initialize();
        Object interstitial = NativeBridge.Call(max, "LoadInterstitial", "interstitial-unit", null, null);
        // The load has not completed before the looper runs, so showing fails and adds no
        // callback; the list later starts with the loaded callback.
        assertFalse("not loaded yet", (Boolean) NativeBridge.Call(max, "ShowInterstitial", interstitial));
        idle();
        assertTrue((Boolean) NativeBridge.Call(max, "IsInterstitialLoaded", interstitial));
        assertTrue((Boolean) NativeBridge.Call(max, "ShowInterstitial", interstitial));
        idle();
        // Once the looper is idled, a show runs the whole sequence through to hidden, so the ad no
        // longer counts as loaded afterwards.
        assertEquals(Arrays.asList("OnInterstitialLoadedNative", "OnInterstitialWillShowNative", "OnInterstitialShownNative",
                "OnAdImpressionTrackedNative", "OnInterstitialWillHideNative", "OnInterstitialHiddenNative"), callbacks);
        assertFalse((Boolean) NativeBridge.Call(max, "IsInterstitialLoaded", interstitial));
    }

    @Test
    public void failedBannerReloadsOnTheNextLoadOfItsName() {
        // There is no initialize() call here, so the load fails and reports
        // OnBannerLoadFailedNative.
        Object banner = loadBanner(); // before the SDK is initialized: the load fails
        idle();
        assertEquals(Arrays.asList("OnBannerLoadFailedNative"), callbacks);
        callbacks.clear();
        initialize();
        // Loading the same name again returns the same handle and retries the load, reporting a
        // loading callback before the loaded one.
        assertEquals(banner, loadBanner());
        idle();
        assertEquals(Arrays.asList("OnBannerLoadingNative", "OnBannerLoadedNative"), callbacks);
    }

    @Test
    public void targetingConsentReachesAppLovin() {
        initialize();
        // Consent is granted right after initialization; denying the targeting category and idling
        // the looper turns it off.
        assertTrue(AppLovinPrivacySettings.hasUserConsent(activity));
        Ivory_Java.Instance.Consents.SetUserConsentStatus(Ivory_Java.ConsentCategory.Targeting, Ivory_Java.ConsentStatus.ConsentDenied);
        idle();
        assertFalse(AppLovinPrivacySettings.hasUserConsent(activity));
    }
}
