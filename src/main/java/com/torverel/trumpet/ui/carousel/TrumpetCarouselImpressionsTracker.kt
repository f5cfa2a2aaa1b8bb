/*
 * Reports carousel item impressions through impressionAction once at least 10% of an item has been
 * on screen for a second. Each scroll records when each visible position first appeared, checks
 * for impressions, then drops positions that left the visible range. A position that scrolls away
 * and comes back gets a new timer and can be reported again. When scrolling stops, a main-thread
 * handler repeats the check every second until scrolling resumes or cleanUp is called. Only a
 * LinearLayoutManager is handled; with any other layout manager the checks return early.
 */
package com.torverel.trumpet.ui.carousel

import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

internal class TrumpetCarouselImpressionsTracker(
    private val recyclerView: RecyclerView,
    private val impressionAction: (Int) -> Unit
) : RecyclerView.OnScrollListener() {

    /**
     * Keyed by adapter position; holds only the positions inside the visible range of the latest
     * scroll, each with the time it was first seen.
     */
    private val possibleItemImpressions = mutableMapOf<Int, ItemImpression>()
    private val idleStateHandler = Handler(Looper.getMainLooper())
    /**
     * Reposts itself after each check, so while the list is idle the check runs about once a
     * second.
     */
    private val idleStateImpressionCheckerRunnable = Runnable {
        checkForImpressions()
        scheduleImpressionCheck()
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
        val visiblePositions = getVisibleItemPositions(layoutManager)

        // Existing entries are left alone, so visibleSince keeps the time the item was first seen.
        for (index in visiblePositions.first..visiblePositions.last)
            if (index !in possibleItemImpressions)
                possibleItemImpressions[index] = ItemImpression(
                    index,
                    System.currentTimeMillis(),
                    false
                )

        checkForImpressions()
        // A removed position loses its timer and counted flag, so reappearing starts a fresh
        // one-second wait.
        removePositionsNotVisibleAnymore(visiblePositions)
    }

    fun checkForImpressions() {
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return

        // Counted entries are skipped, so each entry fires impressionAction at most once.
        possibleItemImpressions.forEach { (itemPosition, itemImpression) ->
            if (!itemImpression.impressionCounted
                && isItemVisible(itemPosition, layoutManager)
            ) {
                itemImpression.impressionCounted = true
                impressionAction(itemImpression.position)
            }
        }
    }

    /**
     * Any scroll movement cancels the pending idle check, and returning to idle schedules a new
     * one a second later.
     */
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE)
            scheduleImpressionCheck()
        else
            idleStateHandler.removeCallbacks(idleStateImpressionCheckerRunnable)
    }

    fun scheduleImpressionCheck() {
        idleStateHandler.postDelayed(
            idleStateImpressionCheckerRunnable,
            1000
        )
    }

    fun removePositionsNotVisibleAnymore(visiblePositions: IntRange) {
        possibleItemImpressions.keys.retainAll { index ->
            index in visiblePositions
        }
    }

    fun getVisibleItemPositions(layoutManager: LinearLayoutManager) = IntRange(
        layoutManager.findFirstVisibleItemPosition(),
        layoutManager.findLastVisibleItemPosition()
    )

    // An item counts once at least 10% of it has been on screen for a second
    fun isItemVisible(itemPosition: Int, layoutManager: RecyclerView.LayoutManager): Boolean {
        val possibleItemImpression = possibleItemImpressions[itemPosition] ?: return false
        val itemView = layoutManager.findViewByPosition(itemPosition) ?: return false

        val visibleInViewRect = Rect()
        itemView.getGlobalVisibleRect(visibleInViewRect)

        // Example: a 300x200 item showing a 300x20 strip gives 6000 / 60000 = 0.1, which just
        // passes.
        val visibleArea = (visibleInViewRect.width() * visibleInViewRect.height()).toFloat()
        val allArea = (itemView.width * itemView.height).toFloat()

        val isAreaVisibleEnough = (visibleArea / allArea) >= 0.1f
        if (!isAreaVisibleEnough)
            return false

        // Measured from visibleSince, so an item first seen at t=0 qualifies at any check from
        // t=1000 ms on.
        val isVisibleForCorrectDelay = (System.currentTimeMillis() - possibleItemImpression.visibleSince) >= 1_000
        return isVisibleForCorrectDelay
    }

    /**
     * Only cancels the pending idle check; this method does not detach the tracker from the
     * RecyclerView.
     */
    fun cleanUp() {
        idleStateHandler.removeCallbacks(
            idleStateImpressionCheckerRunnable
        )
    }

    companion object
}
