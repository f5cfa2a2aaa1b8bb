/*
 * Compares the current promo IDs with the stored ones, and any unseen ID sets two persisted flags:
 * new content and the notifications badge. Each flag stays set until its own clear method runs,
 * and the force flag in Prefs makes both readers return true regardless.
 */
package com.torverel.trumpet.data

import android.content.Context

import com.torverel.trumpet.MM_Trumpet
import com.torverel.trumpet.model.Promo
import com.torverel.trumpet.util.Prefs

object PromoUpdatesHelper {
    fun checkForNewContent(context: Context, promos: List<Promo>) {
        val oldContentIds = Prefs.getContentIdsList(context)
        val updatedContentIds = promos.map { it.id }

        var highlightNewContnet = false
        if (updatedContentIds.isNotEmpty()) {
            for (id in updatedContentIds) {
                if (id !in oldContentIds) {
                    highlightNewContnet = true
                    break
                }
            }
        }

        // The flag is only raised here, never cleared, so a pending flag survives a later check
        // that finds no new IDs.
        if (!Prefs.hasNewContent(context)) {
            Prefs.setHasNewContent(context, highlightNewContnet)
        }

        if (!Prefs.getShowNotificationsBadge(context)) {
            Prefs.setShowNotificationsBadge(context, highlightNewContnet)
            // The badge event fires only when the badge goes from hidden to shown.
            if (highlightNewContnet) {
                MM_Trumpet.getInstance(context).emitEvent {
                    it.onNotificationBadgeDisplayed()
                }
            }
        }

        // Saving after the comparison means the same IDs count as new only once.
        Prefs.setContentIdsList(context, updatedContentIds)
    }

    fun shouldDisplayNotificationsBadge(context: Context): Boolean {
        return Prefs.getShowNotificationsBadge(context) || Prefs.getForceShowNewContent(context)
    }

    fun onNotificationBadgeDismissed(context: Context) {
        Prefs.setShowNotificationsBadge(context, false)
    }

    fun hasNewContent(context: Context): Boolean {
        return Prefs.hasNewContent(context) || Prefs.getForceShowNewContent(context)
    }

    fun onNewContentViewed(context: Context) {
        Prefs.setHasNewContent(context, false)
    }
}
