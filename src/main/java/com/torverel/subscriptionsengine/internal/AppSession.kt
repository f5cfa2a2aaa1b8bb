/*
 * Pairs an active and an inactive event and decides whether they form a valid session.
 */
package com.torverel.subscriptionsengine.internal

import com.torverel.subscriptionsengine.Event

internal class AppSession {

    private var eventActive: Event? = null
    private var eventInactive: Event? = null

    fun setEventActive(event: Event?) {
        eventActive = event
    }

    fun setEventInactive(event: Event?) {
        eventInactive = event
    }

    fun isValid(): Boolean {
        val activeTime = eventActive?.time
        val inactiveTime = eventInactive?.time
        // Example: active at 1000 and inactive at 3000 differ by exactly 2000, which fails the
        // strict greater-than check.
        return activeTime != null
                && inactiveTime != null
                && activeTime < inactiveTime
                && inactiveTime - activeTime > MIN_MILLISECONDS_SESSION_VALID
    }

    private companion object {
        private const val MIN_MILLISECONDS_SESSION_VALID = 2000L
    }

}
