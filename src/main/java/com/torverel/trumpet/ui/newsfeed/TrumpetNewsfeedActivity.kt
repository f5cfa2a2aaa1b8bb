package com.torverel.trumpet.ui.newsfeed

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.torverel.trumpet.deeplinks.MM_TrumpetDeeplinksHelper
import com.torverel.trumpet.ui.expanded.TrumpetExpandedScreen

/**
 * Hosts [TrumpetNewsfeedScreen] (or a deeplinked [TrumpetExpandedScreen]) and finishes itself once the screen's fragment
 * is destroyed, so this activity never outlives the newsfeed.
 */
internal class TrumpetNewsfeedActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registered before the screen is added so its destruction is always observed; false
        // limits this to fragments directly in this manager.
        supportFragmentManager.registerFragmentLifecycleCallbacks(fragmentLifecycleCallbacks, false)

        // On recreation the fragment manager restores the previous screen itself.
        if (savedInstanceState != null) return

        // A promo deeplink shows that promo's expanded screen instead of the news feed.
        val promoId = intent.getStringExtra(MM_TrumpetDeeplinksHelper.EXTRA_PROMO_ID)
        supportFragmentManager.beginTransaction().add(
            if (promoId != null) TrumpetExpandedScreen.newInstance(promoId) else TrumpetNewsfeedScreen.newInstance(),
            "trumpet_newsfeed"
        ).commitNowAllowingStateLoss()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stop observing once this activity is gone.
        supportFragmentManager.unregisterFragmentLifecycleCallbacks(fragmentLifecycleCallbacks)
    }

    private val fragmentLifecycleCallbacks = object : FragmentManager.FragmentLifecycleCallbacks() {
        override fun onFragmentDestroyed(fm: FragmentManager, f: Fragment) {
            if (f is TrumpetNewsfeedScreen || f is TrumpetExpandedScreen) {
                // The screen was dismissed, so close the host with no exit animation.
                finish()
                @Suppress("DEPRECATION")
                overridePendingTransition(0, 0)
            }
        }
    }
}
