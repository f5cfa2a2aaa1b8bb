package io.torverel.email.collection

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import io.torverel.email.collection.analytics.AnalyticsProvider
import io.torverel.email.collection.analytics.AnalyticsWrapper
import io.torverel.email.collection.model.MM_EmailCollectionConfig
import io.torverel.email.collection.model.MM_EmailCollectionUiType
import io.torverel.email.collection.ui.EmailCollectionDialogFragment
import io.torverel.email.collection.util.DialogFragmentUtils
import io.torverel.email.collection.util.Prefs
import java.util.Collections

/**
 * Holds the application context so popups and prefs work from any caller. Use only through the
 * companion singleton.
 */
class MM_EmailCollection(private val context: Context) {
    companion object {
        /**
         * The stored context is always the application context, so no Activity is kept alive by
         * this static field.
         */
        @SuppressLint("StaticFieldLeak")
        private var instance: MM_EmailCollection? = null

        /**
         * Must call before accessing [getInstance]. Should call in your app's [Application.onCreate] method:
         *
         * ```
         * class MainApplication : Application() {
         *     override fun onCreate() {
         *         super.onCreate()
         *         MM_EmailCollection.instantiate(this)
         *     }
         * }
         * ```
         **/
        @JvmStatic
        @Synchronized
        fun instantiate(context: Context) {
            // Calling this again replaces the instance. The old instance's listeners, analytics
            // wrapper and last displayed session are dropped.
            instance = MM_EmailCollection(context.applicationContext)
        }

        /**
         * The `EmailCollection` singleton, can be used to show various email collection popups and handle callbacks
         * when email collection events take place.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(): MM_EmailCollection {
            // Fails fast when instantiate was never called, rather than returning null.
            if (instance == null) {
                throw RuntimeException(
                    "EmailCollection was not instantiated. Instantiate the EmailCollection singleton by calling MM_EmailCollection.instantiate(context: Context) prior to calling this function"
                )
            }

            return instance!!
        }
    }

    /**
     * Listener changes and event dispatch all run on the main thread. The queue runs posts in
     * order, so a register, emit or unregister takes effect in call order.
     */
    private val mainThread: Handler by lazy { Handler(Looper.getMainLooper()) }
    private val listeners: MutableList<EventsListener> = Collections.synchronizedList(mutableListOf())

    /**
     * Any tracking call before initialize throws UninitializedPropertyAccessException.
     */
    internal lateinit var analyticsWrapper: AnalyticsWrapper

    /**
     * -1 means no in-app popup was approved yet in this process. This is kept in memory only and
     * resets on restart.
     */
    private var inAppPopupLastDisplayedSession: Long = -1L

    /**
     * Used to initialize the [MM_EmailCollection] SDK with an [analyticsProvider]. To be called right after [MM_EmailCollection.instantiate].
     *
     * @sample io.torverel.email.collection.analytics.AnalyticsProvider
     */
    fun initialize(analyticsProvider: AnalyticsProvider) {
        analyticsWrapper = AnalyticsWrapper(analyticsProvider)
    }

    /** Returns true if the user has already submitted their email address. */
    fun isEmailSubmitted(): Boolean {
        return Prefs.isEmailSubmitted(context)
    }

    /** Returns true if the user has tapped 'Don't show this again'. */
    fun isDoNotShowAgain(uiType: MM_EmailCollectionUiType): Boolean {
        return Prefs.isDoNotShowAgain(context, uiType)
    }

    /** Returns whether the onboarding popup can be displayed based whether a user has submitted their email before. */
    fun canShowOnboardingPopup(isPremiumUser: Boolean): Boolean {
        // Premium users, users who already submitted, and users who opted out of onboarding never
        // qualify.
        return !isPremiumUser
                && !isEmailSubmitted()
                && !isDoNotShowAgain(MM_EmailCollectionUiType.ONBOARDING)
    }

    /** Returns whether the next in-app popup can be displayed based on the number of app sessions. */
    fun canShowInAppPopupTiedToSessions(
        emailCollectionAppSessions: Long,
        sessions: Long,
        isPremiumUser: Boolean
    ): Boolean {
        // The interval check must stay before the modulo, because a Long % 0 throws
        // ArithmeticException. With emailCollectionAppSessions = 3, sessions 3, 6 and 9 qualify,
        // and 4 or 5 do not.
        if (isPremiumUser
            || isEmailSubmitted()
            || isDoNotShowAgain(MM_EmailCollectionUiType.IN_APP)
            || inAppPopupLastDisplayedSession == sessions
            || emailCollectionAppSessions <= 0
            || sessions <= 0
            || (sessions % emailCollectionAppSessions) != 0L
        ) return false

        // Even a true result records this session. A second call with the same session count
        // returns false, even if the caller never showed the popup.
        inAppPopupLastDisplayedSession = sessions

        return true
    }

    /** Returns whether the pre-discount popup can be displayed based whether a user has submitted their email before. */
    fun canShowInAppPopupTiedToDiscount(isPremiumUser: Boolean): Boolean {
        return !isPremiumUser
                && !isEmailSubmitted()
                && !isDoNotShowAgain(MM_EmailCollectionUiType.PRE_DISCOUNT)
    }

    /**
     * Shows the onboarding popup
     *
     * @param activity The current activity in which you want the popup shown. Provided FragmentActivity must not be destroyed.
     * @param config An object containing the various strings to be shown in the popup.
     *
     * @sample io.torverel.email.collection.model.MM_EmailCollectionConfig
     */
    fun showOnboardingPopup(activity: FragmentActivity, config: MM_EmailCollectionConfig) {
        DialogFragmentUtils.showDialog(
            activity,
            EmailCollectionDialogFragment.newInstanceOnboarding(config)
        )
    }

    /**
     * Shows the in-app popup
     *
     * @param activity The current activity in which you want the popup shown. Provided FragmentActivity must not be destroyed.
     * @param config An object containing the various strings to be shown in the popup.
     * @param showAsDialog Use to show the popup within a dialog.
     *
     * @sample io.torverel.email.collection.model.MM_EmailCollectionConfig
     */
    fun showInAppPopup(activity: FragmentActivity, config: MM_EmailCollectionConfig, showAsDialog: Boolean) {
        DialogFragmentUtils.showDialog(
            activity, if (showAsDialog) {
                EmailCollectionDialogFragment.newInstanceInAppPopupDialog(config)
            } else {
                EmailCollectionDialogFragment.newInstanceInAppPopup(config)
            });
    }

    /**
     * Shows the pre-discount popup
     *
     * @param activity The current activity in which you want the popup shown. Provided FragmentActivity must not be destroyed.
     * @param config An object containing the various strings to be shown in the popup.
     *
     * @sample io.torverel.email.collection.model.MM_EmailCollectionConfig
     */
    fun showPreDiscountPopup(activity: FragmentActivity, config: MM_EmailCollectionConfig) {
        DialogFragmentUtils.showDialog(
            activity,
            EmailCollectionDialogFragment.newInstancePreDiscount(config)
        )
    }

    @Synchronized
    fun registerEventsListener(listener: EventsListener) {
        // The add is posted, not done here. A listener registered inside a callback is not added
        // during the forEach in emitEvent.
        mainThread.post { listeners.add(listener) }
    }

    @Synchronized
    fun unregisterEventsListener(listener: EventsListener) {
        // The remove is also posted, so a listener may unregister itself from inside a callback
        // without changing the list mid-iteration.
        mainThread.post { listeners.remove(listener) }
    }

    @Synchronized
    internal fun emitEvent(event: EventsListener.() -> Unit) {
        // Callbacks always run on the main thread, after events already queued, and see the
        // listener list as it stands when the post runs.
        mainThread.post { listeners.forEach { it.event() } }
    }

    /**
     * Used to add your callbacks for various email collection events.
     *
     * Include the listener in either your Activity's [onStart()][Activity.onStart] and [onStop()][Activity.onStop]
     * lifecycle functions, or in your Fragment's [onCreateView()][Fragment.onCreateView] and
     * [onDestroyView()][Fragment.onDestroyView] lifecycle functions to avoid leaks:
     *
     * ```
     * class MainActivity : AppCompatActivity() {
     *     override fun onStart() {
     *         super.onStart()
     *         MM_EmailCollection.getInstance().registerEventsListener(emailCollectionEventListener)
     *     }
     *
     *     override fun onStop() {
     *         super.onStop()
     *         MM_EmailCollection.getInstance().unregisterEventsListener(emailCollectionEventListener)
     *     }
     *
     *     // ...
     *
     *     private val emailCollectionEventListener = object : EventsListener {
     *         override fun onEmailSubmitted(
     *             email: String,
     *             optedInToPersonalization: Boolean,
     *             viaDiscountOffer: Boolean
     *          ) {
     *              // Called whenever the user submitted their email from one of the email collection popups.
     *         }
     *
     *         override fun onClosed() {
     *             // Called whenever the user closed one of the various email collection popups.
     *         }
     *     }
     * }
     * ```
     */
    interface EventsListener {
        /** Called when the user submitted their email address. */
        fun onEmailSubmitted(
            email: String,
            optedInToPersonalization: Boolean,
            viaDiscountOffer: Boolean
        )

        /** Called when the user closed one of the various email collection popups. */
        fun onClosed()
    }
}
