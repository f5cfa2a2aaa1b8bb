/*
 * Decides whether an in-app message payload is a marketing promo or a modal by reading its JSON
 * "name", shows the matching dialog fragment, and sends callbacks to registered listeners on the
 * main thread. Purchases waiting for confirmation sit in an internal set that showMarketingPromo
 * clears. productPurchased matches a product id against that set, tracks the purchase through
 * analyticsWrapper, drops the entry and dismisses the last promo dialog. initialize must run
 * before productPurchased finds a match, because analyticsWrapper is lateinit.
 */
package io.torverel.marketing.promo

import android.os.Handler
import android.os.Looper
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import io.torverel.marketing.promo.analytics.AnalyticsProvider
import io.torverel.marketing.promo.analytics.AnalyticsWrapper
import io.torverel.marketing.promo.ui.MarketingModalDialogFragment
import io.torverel.marketing.promo.ui.MarketingPromoDialogFragment
import org.json.JSONObject
import java.util.Collections

object MM_MarketingPromo {

    /**
     * Listener changes and event delivery are all posted through this handler, so they run one
     * after another on the main thread and never interleave.
     */
    private val mainThread by lazy {
        Handler(Looper.getMainLooper())
    }

    data class PendingConfirmationPromoPurchase(
        val productId: String,
        val campaignId: String?,
        val campaignName: String?,
    )

    private val listeners: MutableList<EventsListener> = Collections.synchronizedList<EventsListener>(mutableListOf())
    internal lateinit var analyticsWrapper: AnalyticsWrapper
    /**
     * Not synchronized; because this is a data class, two entries with the same product id,
     * campaign id and campaign name count as one.
     */
    internal val analyticsPendingConfirmationPromoPurchase = mutableSetOf<PendingConfirmationPromoPurchase>()
    /**
     * Replaced on every promo show and never reset after dismissal, so it may point to an already
     * closed dialog.
     */
    private var promoDialogFragment: DialogFragment? = null

    /**
     * Until this runs, reading analyticsWrapper in productPurchased throws
     * UninitializedPropertyAccessException.
     */
    fun initialize(analyticsProvider: AnalyticsProvider) {
        analyticsWrapper = AnalyticsWrapper(analyticsProvider)
    }

    /**
     * True only when the payload is JSON whose "name" equals the promo name; null, blank or
     * malformed input gives false.
     */
    fun shouldShowMarketingPromo(inAppMessageData: String?): Boolean {
        val name = getInAppMessageName(inAppMessageData = inAppMessageData)
        return "Maple Media Marketing Promo" == name
    }

    @JvmOverloads
    fun showMarketingPromo(activity: FragmentActivity, promoJson: String?, hideRestoreButton: Boolean = false) {
        if (activity.isDestroyed || activity.isFinishing) {
            return
        }
        if (promoJson.isNullOrBlank()) {
            return
        }
        // Entries left from an earlier promo are dropped, so a purchase confirmed after a new
        // promo opens is not tracked for the old one.
        analyticsPendingConfirmationPromoPurchase.clear()
        promoDialogFragment = MarketingPromoDialogFragment.show(
            activity = activity,
            promoJson = promoJson,
            hideRestoreButton = hideRestoreButton
        )
    }

    fun shouldShowMarketingModal(inAppMessageData: String?): Boolean {
        val name = getInAppMessageName(inAppMessageData = inAppMessageData)
        return "Maple Media Modal Popup" == name
    }

    fun showMarketingModal(activity: FragmentActivity, modalJson: String?) {
        if (activity.isDestroyed || activity.isFinishing) {
            return
        }
        if (modalJson.isNullOrBlank()) {
            return
        }
        MarketingModalDialogFragment.show(
            activity = activity,
            modalJson = modalJson
        )
    }

    /**
     * For example, {"name":"A"} gives "A", while a missing key or the input "[]" throws and falls
     * through to null.
     */
    private fun getInAppMessageName(inAppMessageData: String?): String? {
        return if (inAppMessageData.isNullOrBlank()) {
            null
        } else {
            try {
                val jsonObject = JSONObject(inAppMessageData)
                jsonObject.getString("name")
            } catch (e: Exception) {
                null
            }
        }
    }

    /**
     * The add runs later on the main thread, so events posted before this call still reach only
     * the earlier listeners.
     */
    @Synchronized
    fun registerEventsListener(listener: EventsListener) {
        mainThread.post {
            listeners.add(listener )
        }
    }

    @Synchronized
    fun unregisterEventsListener(listener: EventsListener) {
        mainThread.post {
            listeners.remove(listener)
        }
    }

    /**
     * Each listener is called in registration order, with the lambda applied to it as the
     * receiver.
     */
    @Synchronized
    internal fun emitEvent(event: EventsListener.() -> Unit) {
        // Events need to be emitted on main thread
        mainThread.post {
            listeners.forEach { listener ->
                listener.event()
            }
        }
    }

    /**
     * For example, with a pending entry (p1, 7, Spring), productPurchased("p1") tracks the
     * purchase, removes that entry and dismisses the dialog; an unknown id does nothing.
     */
    fun productPurchased(productId: String?) {
        if (productId.isNullOrBlank()) return

        analyticsPendingConfirmationPromoPurchase.firstOrNull { it.productId == productId }?.let { purchasePendingConfirmation ->
            analyticsWrapper.trackPromoPurchased(
                campaignId = purchasePendingConfirmation.campaignId,
                campaignName = purchasePendingConfirmation.campaignName,
                promoProductId = purchasePendingConfirmation.productId
            )
            // Each call removes only the first match, so a repeated confirmation of the same id is
            // not tracked twice.
            analyticsPendingConfirmationPromoPurchase.remove(purchasePendingConfirmation)
            promoDialogFragment?.let {
                try {
                    // Any failure while dismissing is swallowed, so tracking the purchase still
                    // counts as done.
                    it.dismissAllowingStateLoss()
                } catch (e: Exception) {
                    // NOOP
                }
            }
        }
    }

    interface EventsListener {
        fun onPreparePurchase(productId: String)
        fun onPurchase(productId: String)
        fun onRestorePurchase()
        fun emitIvoryEvent(event: String)
    }
}
