/*
 * Wraps the Ivory_Java remote-config API behind typed static getters and tracks when the remote
 * values have been applied. init registers two one-time event handlers and then starts the SDK.
 * When the initialized event arrives, a download is started, and the applied event sets the
 * initialized flag and notifies waiting listeners. Callers can register through init or
 * onInitialized, and the listener list and flag are shared under the class lock. The getters read
 * single keys with per-key defaults, and JSON-valued keys fall back to built-in JSON when the
 * remote value is null or empty.
 */
package com.dordaren.reusable.remoteconfig;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torverel.ivorysdk.core.Ivory_Java;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteConfig {

    /**
     * Paywall JSON returned by paywallNewConfig when the remote value is null or empty.
     */
    private static final String PAYWALL_DEFAULT_CONFIG = "{\n" +
            "  \"firstProductId\": \"first_time_monthly_pro\",\n" +
            "  \"secondProductId\": \"first_time_annual_pro\",\n" +
            "  \"showSecondButton\": false,\n" +
            "  \"closeButtonType\": \"top_button\",\n" +
            "  \"closeButtonSecondsToAppear\": 5,\n" +
            "  \"showPriceBelowCta\": true,\n" +
            "  \"priceBreakdown\": null,\n" +
            "  \"showCrossedOutPrice\": false\n" +
            "}";

    /**
     * Subscription JSON returned by subscriptionConfig when the remote value is null or empty.
     */
    private static final String SUBSCRIPTION_DEFAULT_CONFIG = "{\n" +
            "  \"firstProductId\": \"pic_stitch_pro_annual\",\n" +
            "  \"secondProductId\": \"pic_stitch_pro_weekly\",\n" +
            "  \"showSecondButton\": true,\n" +
            "  \"closeButtonType\": \"top_button\",\n" +
            "  \"closeButtonSecondsToAppear\": 0,\n" +
            "  \"showPriceBelowCta\": true,\n" +
            "  \"priceBreakdown\": \"weekly\",\n" +
            "  \"showCrossedOutPrice\": true\n" +
            "}";

    /**
     * Listeners waiting for the applied event. The list is emptied each time it is notified, so
     * each stored listener is called once.
     */
    private static final List<InitializationListener> listeners = new ArrayList<>();
    /**
     * Set only by the applied handler and never reset, so after the first apply every
     * onInitialized call runs its listener immediately.
     */
    private static boolean initialized = false;

    public static void init() {
        // Starts the same sequence without registering a listener.
        init(null);
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Initializes the remote config and downloads and applies it. The optional listener is notified
     * once the remote config has been applied.
     */
    public static void init(@Nullable InitializationListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
        // The download is started only after the SDK reports its remote configs initialized.
        Ivory_Java.Instance.Events.AddOneTimeListener(Ivory_Java.SystemEvents.REMOTE_CONFIGS_Initialized, (eventName, eventData) -> {
            Ivory_Java.Instance.RemoteConfigs.DownloadAndApplyRemoteConfig();
        });
        // On the applied event the flag is set and pending listeners are notified.
        Ivory_Java.Instance.Events.AddOneTimeListener(Ivory_Java.SystemEvents.REMOTE_CONFIGS_Applied, (eventName, eventData) -> {
            final List<InitializationListener> pending;
            synchronized (RemoteConfig.class) {
                initialized = true;
                // The list is copied and cleared under the lock, and callbacks then run outside
                // it. A listener arriving via onInitialized afterwards sees the flag set and runs
                // directly instead of being stored.
                pending = new ArrayList<>(listeners);
                listeners.clear();
            }
            for (InitializationListener listenerItem : pending) {
                listenerItem.onInitialized();
            }
        });
        // Called after both handlers are registered, so they are in place when the SDK raises its
        // events.
        Ivory_Java.Instance.RemoteConfigs.Initialize();
    }

    /**
     * Synchronized with the applied handler, so a listener either sees the flag set and runs at
     * once on the caller's thread, or joins the list before the snapshot is taken.
     */
    public synchronized static void onInitialized(@NonNull InitializationListener listener) {
        if (initialized) {
            listener.onInitialized();
        } else {
            listeners.add(listener);
        }
    }
    public static int getWatermarkFreeCap() {
        String key = "android_new_user_watermark_cap";
        // The SDK returns a long with 0 as the default, and the cast to int keeps only its low 32
        // bits.
        return (int) Ivory_Java.Instance.RemoteConfigs.GetLongValue(key, 0);
    }
    public static int getWatermarkReminderRepeatInterval() {
        String key = "android_new_user_watermark_reminder";
        return (int) Ivory_Java.Instance.RemoteConfigs.GetLongValue(key, 0);
    }
    public static int getUpgradePromptAppOpenRepeatInterval() {
        String key = "android_subscription_app_open";
        return (int) Ivory_Java.Instance.RemoteConfigs.GetLongValue(key, 0);
    }
    public static String getFaqUrl() {
        String key = "android_faq";
        // No default is passed for string keys, so the result is whatever the SDK returns for an
        // unset key.
        return Ivory_Java.Instance.RemoteConfigs.GetStringValue(key);
    }
    public static boolean discountOfferEnabled() {
        String key = "android_discount_offer_enabled";
        return Ivory_Java.Instance.RemoteConfigs.GetBooleanValue(key, false);
    }
    public static boolean appBundlesEnabled() {
        String key = "android_app_bundles_activate";
        return Ivory_Java.Instance.RemoteConfigs.GetBooleanValue(key, false);
    }
    public static String subscriptionsEngineConfig() {
        String key = "android_se_discount_offer_config_2";
        return Ivory_Java.Instance.RemoteConfigs.GetStringValue(key);
    }
    public static int newsletterPopupSessionTrigger() {
        String key = "android_email_collection_prompt";
        return (int) Ivory_Java.Instance.RemoteConfigs.GetLongValue(key, 0);
    }
    public static String trendingPopupConfig() {
        String key = "android_trending_pop_up";
        return Ivory_Java.Instance.RemoteConfigs.GetStringValue(key);
    }
    public static String getBackgroundPacksUrl() {
        String key = "android_background_packs_url";
        return Ivory_Java.Instance.RemoteConfigs.GetStringValue(key);
    }
    public static String getFilterPacksUrl() {
        String key = "android_filter_packs_url";
        return Ivory_Java.Instance.RemoteConfigs.GetStringValue(key);
    }

    private static String getTrumpetPlacementsConfigJson() {
        String key = "android_trumpet_placements";
        String value = Ivory_Java.Instance.RemoteConfigs.GetStringValue(key);
        // TextUtils.isEmpty treats null and "" alike, and either yields a config enabling all
        // three placements.
        if (TextUtils.isEmpty(value)) {
            value = "{\n" +
                    "  \"icon_home\": true,\n" +
                    "  \"carousel_settings\": true,\n" +
                    "  \"carousel_export\": true\n" +
                    "}";
        }
        return value;
    }

    public static boolean showTrumpetIconOnHomeScreen() {
        return isTrumpetPlacementEnabled("icon_home");
    }
    public static boolean showTrumpetCarouselOnSettingsScreen() {
        return isTrumpetPlacementEnabled("carousel_settings");
    }
    public static boolean showTrumpetCarouselOnExportScreen() {
        return isTrumpetPlacementEnabled("carousel_export");
    }
    /**
     * Any parse failure, or a missing or non-boolean key, returns true, so placements default to
     * shown. Example: a remote value of {"icon_home": false} hides the home icon, but both
     * carousels stay shown because their keys are absent.
     */
    private static boolean isTrumpetPlacementEnabled(@NonNull String placementName) {
        JSONObject json = null;
        try {
            json = new JSONObject(getTrumpetPlacementsConfigJson());
        } catch (JSONException e) {
            e.printStackTrace();
            return true;
        }
        try {
            return json.getBoolean(placementName);
        } catch (JSONException e) {
            e.printStackTrace();
            return true;
        }
    }

    public static boolean emailCollectionAppSessionsEnabled() {
        String key = "android_session_email_enabled";
        // Unlike most boolean keys here, this defaults to true when unset.
        return Ivory_Java.Instance.RemoteConfigs.GetBooleanValue(key, true);
    }
    public static long emailCollectionAppSessionsFrequency() {
        String key = "android_email_collection_app_sessions";
        // Defaults to 5 when unset and is returned as a long without narrowing.
        return Ivory_Java.Instance.RemoteConfigs.GetLongValue(key, 5);
    }
    public static boolean emailCollectionAppSessionsShowKeyboard() {
        String key = "android_session_email_keyboard_open";
        return Ivory_Java.Instance.RemoteConfigs.GetBooleanValue(key, false);
    }
    public static boolean emailCollectionDiscountOfferEnabled() {
        String key = "android_sub_email_popup_enabled";
        // Defaults to true when unset.
        return Ivory_Java.Instance.RemoteConfigs.GetBooleanValue(key, true);
    }
    public static boolean emailCollectionDiscountOfferShowKeyboard() {
        String key = "android_sub_email_keyboard_open";
        return Ivory_Java.Instance.RemoteConfigs.GetBooleanValue(key, false);
    }
    public static boolean emailCollectionAppSessionsShowAsDialog() {
        String key = "android_session_popup_ui";
        return Ivory_Java.Instance.RemoteConfigs.GetBooleanValue(key, false);
    }

    public static boolean showMonthlyPriceMoreProminently() {
        String key = "android_sub_pricing_expand";
        return Ivory_Java.Instance.RemoteConfigs.GetBooleanValue(key, false);
    }

    public static int ratingEditFrequency() {
        String key = "android_rating_edit_frequency";
        // Defaults to 3 when unset, and the cast keeps the low 32 bits.
        return (int) Ivory_Java.Instance.RemoteConfigs.GetLongValue(key, 3);
    }

    public static String paywallNewConfig() {
        String key = "android_paywall_new_config";
        String value = Ivory_Java.Instance.RemoteConfigs.GetStringValue(key);
        // A null or empty remote value falls back to PAYWALL_DEFAULT_CONFIG.
        if (TextUtils.isEmpty(value)) {
            value = PAYWALL_DEFAULT_CONFIG;
        }
        return value;
    }

    public static String subscriptionConfig() {
        String key = "android_subscription_config";
        String value = Ivory_Java.Instance.RemoteConfigs.GetStringValue(key);
        // A null or empty remote value falls back to SUBSCRIPTION_DEFAULT_CONFIG.
        if (TextUtils.isEmpty(value)) {
            value = SUBSCRIPTION_DEFAULT_CONFIG;
        }
        return value;
    }

    // Notified once the remote config has been applied.
    public interface InitializationListener {
        /**
         * Runs on the thread that delivers the applied event, or on the caller's thread when
         * onInitialized finds initialization already done.
         */
        void onInitialized();
    }
}
