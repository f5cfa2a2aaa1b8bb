package com.dordaren.picstitch.emailcollection

import android.app.Application
import androidx.fragment.app.FragmentActivity
import com.dordaren.picstitch.ads.AdsManager
import com.dordaren.picstitch.analytics.AnalyticsLogger
import com.dordaren.reusable.remoteconfig.RemoteConfig
import com.torverel.ivorysdk.core.Ivory_Java
import io.torverel.email.collection.MM_EmailCollection
import io.torverel.email.collection.analytics.AnalyticsProvider
import io.torverel.email.collection.model.MM_EmailCollectionConfig

/**
 * The app's side of email collection: set up at the app's start; the popup tied to sessions (home
 * screen) and the pre-discount popup (upgrade screen offering the engine's discount), as the
 * remote config's switches say. Premium users never see them.
 */
object EmailCollectionHelper {
    @JvmStatic
    fun initialize(application: Application) {
        MM_EmailCollection.instantiate(application)
        MM_EmailCollection.getInstance().initialize(object : AnalyticsProvider {
            override fun trackEvent(event: String) = AnalyticsLogger.logEvent(event)
        })
    }

    /** Shows the popup when this session (the app's launch count) is one it is tied to; true if shown. */
    @JvmStatic
    fun showSessionPopup(activity: FragmentActivity): Boolean {
        val sessions = Ivory_Java.Instance.Metrics.GetValueLong(Ivory_Java.SystemMetrics.APPLICATION_LaunchCount)
        if (!RemoteConfig.emailCollectionAppSessionsEnabled() || !MM_EmailCollection.getInstance()
                .canShowInAppPopupTiedToSessions(RemoteConfig.emailCollectionAppSessionsFrequency(), sessions, !AdsManager.canShowAds(activity))) {
            return false
        }
        MM_EmailCollection.getInstance().showInAppPopup(activity,
            config(false, RemoteConfig.emailCollectionAppSessionsShowKeyboard()), RemoteConfig.emailCollectionAppSessionsShowAsDialog())
        return true
    }

    @JvmStatic
    fun showPreDiscountPopup(activity: FragmentActivity) {
        if (RemoteConfig.emailCollectionDiscountOfferEnabled()
            && MM_EmailCollection.getInstance().canShowInAppPopupTiedToDiscount(!AdsManager.canShowAds(activity))) {
            MM_EmailCollection.getInstance().showPreDiscountPopup(activity, config(true, RemoteConfig.emailCollectionDiscountOfferShowKeyboard()))
        }
    }

    private fun config(inDiscountTier: Boolean, showKeyboard: Boolean) = MM_EmailCollectionConfig(
        MM_EmailCollectionConfig.EmailCollectionStyle(startWithKeyboardOpened = showKeyboard),
        MM_EmailCollectionConfig.EmailCollectionContent("https://publisher.example/terms-of-service/",
            Ivory_Java.ConsentHelper.GetPrivacyPolicyURL(), inDiscountTier, null))
}
