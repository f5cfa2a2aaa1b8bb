/*
 * Singleton that connects an app's identity, analytics and ads providers to promo and config
 * downloads, and that reports results to registered listeners. The instance is built on the
 * application context. initialize() must run before any call that reads app, analyticsWrapper or
 * adsProvider, or those lateinit reads throw. initialize starts a background global-config fetch
 * and hooks activity lifecycle callbacks. After that, each time the app returns to the foreground
 * it runs refresh, which downloads config and promos. Promo results and badge changes reach
 * EventsListener implementations through emitEvent on the main thread executor.
 */
package com.torverel.trumpet

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import androidx.annotation.AnyThread
import androidx.annotation.WorkerThread
import androidx.fragment.app.FragmentActivity
import com.torverel.trumpet.ads.AdsProvider
import com.torverel.trumpet.analytics.AnalyticsProvider
import com.torverel.trumpet.analytics.AnalyticsWrapper
import com.torverel.trumpet.data.ConfigDataProvider
import com.torverel.trumpet.data.PromoUpdatesHelper
import com.torverel.trumpet.data.PromosDataProvider
import com.torverel.trumpet.data.PromosStorage
import com.torverel.trumpet.model.ActionType
import com.torverel.trumpet.model.App
import com.torverel.trumpet.model.Environment
import com.torverel.trumpet.model.GlobalConfig
import com.torverel.trumpet.model.Promo
import com.torverel.trumpet.ui.LayoutType
import com.torverel.trumpet.ui.cta.CtaUtils
import com.torverel.trumpet.ui.expanded.TrumpetExpandedScreen
import com.torverel.trumpet.ui.newsfeed.TrumpetNewsfeedScreen
import com.torverel.trumpet.util.AppExecutors
import com.torverel.trumpet.util.DebugUtils
import com.torverel.trumpet.util.Prefs
import java.util.ArrayList
import java.util.Collections

class MM_Trumpet
constructor(context: Context) {

    // Callbacks run on the main thread executor when they are dispatched through emitEvent.
    interface EventsListener {
        fun onPromosLoaded()
        fun onPromosFailedToLoad()
        fun onNotificationBadgeDisplayed()
        fun onNotificationBadgeDismissed()
        fun onCarouselEmptyState()
        fun onCarouselDisplayed()
        fun onNewsfeedEmptyState()
        fun onNewsfeedDisplayed()
        fun onNewsfeedDismissed()
        fun onExpandedScreenDisplayed()
        fun onExpandedScreenDismissed()
    }

    companion object {
        @SuppressLint("StaticFieldLeak") // Use applicationContext instead of activityContext
        @JvmField
        var INSTANCE: MM_Trumpet? = null

        /**
         * Creates the instance only on the first call. Later calls return the existing instance
         * and ignore the context passed in.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): MM_Trumpet {
            if (INSTANCE == null) {
                INSTANCE = MM_Trumpet(context.applicationContext)
            }
            return INSTANCE!!
        }

        /**
         * Replaces any existing instance unconditionally, so the new one has no listeners and no
         * initialized lateinit fields until initialize is called on it again.
         */
        @JvmStatic
        @Synchronized
        fun instantiate(context: Context) {
            INSTANCE = MM_Trumpet(context.applicationContext)
        }

        /**
         * Throws unless one of the two calls above has already created an instance.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(): MM_Trumpet {
            if (INSTANCE == null) {
                throw RuntimeException("Trumpet was not instantiated. Instantiate the Trumpet singleton by calling MM_Trumpet.instantiate(context: Context) prior to calling this function")
            }
            return INSTANCE!!
        }
    }

    // updateSubscriberStatus swaps this for a copy, so it can change after initialize.
    internal lateinit var app: App

    internal lateinit var analyticsWrapper: AnalyticsWrapper

    internal lateinit var adsProvider: AdsProvider

    internal val context: Context
    // An environment enforced through Prefs overrides the stored value on every read, so the
    // private setter only changes the fallback.
    internal var environment: Environment = Environment.PRODUCTION
        get() = Prefs.getEnforcedEnvironment(context) ?: field
        private set
    // Stays DEFAULT until the background fetch started by downloadGlobalConfig finishes and
    // overwrites it from the IO thread.
    internal var globalConfig: GlobalConfig = GlobalConfig.DEFAULT
        private set
    private var isActivityChangingConfigurations = false
    // Counts activities that are started but not yet stopped, so a count of 0 means the app is in
    // the background.
    private var activityReferences = 0

    private val listeners = Collections.synchronizedList(ArrayList<EventsListener>())

    internal var newsFeedTitle: String? = null
        private set

    internal var carouselTitle: String? = null
        private set

    init {
        this.context = context
    }

    // @JvmOverloads lets Java callers omit environment. The environment is stored before the
    // config fetch because that fetch reads it.
    @JvmOverloads
    fun initialize(application: Application,
                   app: App,
                   analyticsProvider: AnalyticsProvider,
                   adsProvider: AdsProvider,
                   environment: Environment = Environment.PRODUCTION) {
        this.app = app
        analyticsWrapper = AnalyticsWrapper(analyticsProvider, app)
        this.adsProvider = adsProvider
        this.environment = environment
        downloadGlobalConfig(application)
        observeApplicationLifecycle(application)
    }

    fun downloadGlobalConfig(context: Context) {
        // The fetch runs off the calling thread. globalConfig changes only when it returns.
        AppExecutors.ioExecutor.execute {
            globalConfig = ConfigDataProvider.fetchConfigs(context, app, environment)
        }
    }

    fun setNewsFeedTitle(title: String) {
        this.newsFeedTitle = title
    }

    fun setCarouselTitle(title: String) {
        this.carouselTitle = title
    }

    @AnyThread
    fun refresh(context: Context) {
        downloadGlobalConfig(context)
        downloadPromos()
    }

    fun updateSubscriberStatus(isSubscriber: Boolean) {
        // Compares before replacing app. If the stored flag is false and true is passed, promos
        // download again. Passing true a second time triggers nothing.
        val needToRefreshPromos = (app.isSubscriber != isSubscriber)
        app = app.copy(isSubscriber = isSubscriber)
        if (needToRefreshPromos) {
            downloadPromos()
        }
    }

    @AnyThread
    fun downloadPromos() {
        AppExecutors.ioExecutor.execute {
            downloadPromosBlocking()
            // Success is judged by whether the cache is non-empty after the download. A download
            // that yields zero promos therefore reports onPromosFailedToLoad.
            if (PromosStorage.cachedPromos.isNotEmpty()) {
                emitEvent { it.onPromosLoaded() }
            } else {
                emitEvent { it.onPromosFailedToLoad() }
            }
        }
    }

    @WorkerThread
    fun downloadPromosBlocking() {
        // The returned list is discarded. downloadPromos reads PromosStorage.cachedPromos after
        // this returns.
        PromosDataProvider.promosForApp(context, app, environment)
    }

    @WorkerThread
    fun getPromos(): List<Promo> {
        return PromosDataProvider.promosForApp(context, app, environment)
    }

    fun showDebugMenu(context: Context) {
        DebugUtils.showDebugOptionsMenu(context)
    }

    fun showNewsFeed(activity: FragmentActivity, placement: String) {
        TrumpetNewsfeedScreen.show(activity, placement)
    }

    fun handleCTAButtonAction(activity: FragmentActivity, promoId: String, placement: String) {
        val cachedPromos = PromosStorage.cachedPromos
        var promo: Promo? = null
        var index = 0
        for (it in cachedPromos) {
            // The first promo whose id matches wins. With 5 cached promos and a match at index 2,
            // index is 2*100/5 = 40 by integer division. The size is never zero here because a
            // match exists.
            if (it.id == promoId) {
                promo = it
                // Position of the promo in the list, as a percentage
                index = cachedPromos.indexOf(it) * 100 / PromosStorage.cachedPromos.size
                break
            }
        }

        // If the id is unknown, nothing is shown and nothing is tracked.
        if (promo != null) {
            val action = promo.ctaButton?.androidAction?.type
            // A URL or deeplink action runs directly and tracks CTA analytics. OPEN_EXPANDED, and a
            // missing ctaButton or action, opens the expanded screen instead.
            if (action != null && action != ActionType.OPEN_EXPANDED) {
                promo.ctaButton?.androidAction?.let {
                    CtaUtils.handleAction(activity, it)
                    // Both analytics events are tagged CAROUSEL whatever screen made the call.
                    analyticsWrapper.trackThumbnailCTA(promo, LayoutType.CAROUSEL, placement)
                    analyticsWrapper.trackCTAAll(promo, LayoutType.CAROUSEL, placement, index)
                }
            } else {
                TrumpetExpandedScreen.show(activity, promo, LayoutType.CAROUSEL, placement)
            }
        }
    }

    @Synchronized
    fun registerEventsListener(listener: EventsListener) {
        listeners.add(listener)
    }

    @Synchronized
    fun unregisterEventsListener(listener: EventsListener) {
        listeners.remove(listener)
    }

    // Snapshots the listeners only when the main-thread task runs. A listener can therefore
    // unregister inside its callback without breaking iteration, and one registered before the
    // task runs still receives the event.
    @Synchronized
    internal fun emitEvent(event: (EventsListener) -> Unit) {
        AppExecutors.mainThreadExecutor.execute {
            ArrayList(listeners).forEach {
                event(it)
            }
        }
    }

    fun shouldShowNotificationBadge(): Boolean {
        return PromoUpdatesHelper.shouldDisplayNotificationsBadge(context)
    }

    // After recording the dismissal the badge is checked again, and the helper's answer decides
    // which event goes out.
    fun dismissNotificationBadge() {
        PromoUpdatesHelper.onNotificationBadgeDismissed(context)
        if (shouldShowNotificationBadge()) {
            emitEvent { it.onNotificationBadgeDisplayed() }
        } else {
            emitEvent { it.onNotificationBadgeDismissed() }
        }
    }

    fun observeApplicationLifecycle(application: Application) {
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, bundle: Bundle?) {}
            override fun onActivityDestroyed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {}

            // A count going from 0 to 1 means the app came to the foreground. On rotation the old
            // activity stops with the flag set to true and the new one starts at count 1, so no
            // refresh runs.
            override fun onActivityStarted(activity: Activity) {
                activityReferences++
                if (activityReferences == 1 && !isActivityChangingConfigurations) {
                    refresh(activity)
                }
            }

            override fun onActivityStopped(activity: Activity) {
                // Saves whether this stop is part of a configuration change for the next
                // onActivityStarted to check.
                isActivityChangingConfigurations = activity.isChangingConfigurations
                activityReferences--
            }
        })
    }
}
