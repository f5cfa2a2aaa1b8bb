package com.torverel.agegate.android

/**
 * Told how the age gate ended: passed, or the app locked for an under-age user (whose support
 * link can then be tapped). Months are zero-based, as in Calendar.
 */
interface AgeGateListener {
    fun onAgeGatePassed(year: Int, month: Int, day: Int)
    fun onAppLocked(year: Int, month: Int, day: Int)
    fun onContactSupportClicked()
}
