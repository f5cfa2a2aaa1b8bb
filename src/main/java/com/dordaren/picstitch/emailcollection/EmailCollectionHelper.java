package com.dordaren.picstitch.emailcollection;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.dordaren.picstitch.ads.AdsManager;
import com.dordaren.picstitch.analytics.AnalyticsLogger;
import com.dordaren.reusable.remoteconfig.RemoteConfig;
import com.torverel.ivorysdk.core.Ivory_Java;

import io.torverel.email.collection.MM_EmailCollection;
import io.torverel.email.collection.model.MM_EmailCollectionConfig;

/**
 * The app's side of email collection: set up at the app's start; the popup tied to sessions (home
 * screen) and the pre-discount popup (upgrade screen offering the engine's discount), as the
 * remote config's switches say. Premium users never see them.
 */
public class EmailCollectionHelper {

    public static void initialize(@NonNull Application application) {
        MM_EmailCollection.instantiate(application);
        MM_EmailCollection.getInstance().initialize(AnalyticsLogger::logEvent);
    }

    /**
     * Shows the popup when this session (the app's launch count) is one it is tied to; true if shown.
     */
    public static boolean showSessionPopup(@NonNull FragmentActivity activity) {
        long sessions = Ivory_Java.Instance.Metrics.GetValueLong(Ivory_Java.SystemMetrics.APPLICATION_LaunchCount);
        if (!RemoteConfig.emailCollectionAppSessionsEnabled() || !MM_EmailCollection.getInstance()
                .canShowInAppPopupTiedToSessions(RemoteConfig.emailCollectionAppSessionsFrequency(), sessions, !AdsManager.canShowAds(activity))) {
            return false;
        }
        MM_EmailCollection.getInstance().showInAppPopup(activity,
                config(false, RemoteConfig.emailCollectionAppSessionsShowKeyboard()), RemoteConfig.emailCollectionAppSessionsShowAsDialog());
        return true;
    }

    public static void showPreDiscountPopup(@NonNull FragmentActivity activity) {
        if (RemoteConfig.emailCollectionDiscountOfferEnabled()
                && MM_EmailCollection.getInstance().canShowInAppPopupTiedToDiscount(!AdsManager.canShowAds(activity))) {
            MM_EmailCollection.getInstance().showPreDiscountPopup(activity, config(true, RemoteConfig.emailCollectionDiscountOfferShowKeyboard()));
        }
    }

    /** The library's default style, opening with the keyboard as the remote config says. */
    private static MM_EmailCollectionConfig config(boolean inDiscountTier, boolean showKeyboard) {
        MM_EmailCollectionConfig.EmailCollectionStyle d = new MM_EmailCollectionConfig.EmailCollectionStyle();
        MM_EmailCollectionConfig.EmailCollectionStyle style = d.copy(d.getBackgroundColor(), d.getPrimaryTextColor(),
                d.getSecondaryTextColor(), d.getErrorColor(), d.getPreDiscountTopArchColor(), d.getPreDiscountTopArchBackgroundRes(),
                d.getFeatureCheckmarkColor(), d.getSubmitButtonEnabledColor(), d.getSubmitButtonEnabledBackgroundRes(),
                d.getSubmitButtonEnabledTextColor(), d.getSubmitButtonDisabledColor(), d.getSubmitButtonDisabledBackgroundRes(),
                d.getSubmitButtonDisabledTextColor(), d.getCheckBoxColor(), d.getMainImageDrawableRes(), d.getSkipButtonGravity(),
                d.getFontRegular(), d.getFontBold(), showKeyboard, d.getShowSubmitConfirmationToast());
        return new MM_EmailCollectionConfig(style, new MM_EmailCollectionConfig.EmailCollectionContent(
                "https://publisher.example/terms-of-service/", Ivory_Java.ConsentHelper.GetPrivacyPolicyURL(), inDiscountTier, null));
    }
}
