/*
 * Turns email collection popup events into fixed event names and passes each to the given
 * AnalyticsProvider through trackEvent. Each flow has its own prefix: onboarding, session for the
 * in-app popup, and subscreen for the pre-discount popup. Submit methods pick the name from the
 * personalization opt-in flag. Pre-discount submits also use the discount tier, so there are four
 * possible names. Nothing is stored, and each call sends exactly one event.
 */
package io.torverel.email.collection.analytics

internal class AnalyticsWrapper(private val analyticsProvider: AnalyticsProvider) {
    fun trackOnboardingDisplayed() {
        analyticsProvider.trackEvent("ec_onboarding_appear")
    }

    fun trackOnboardingSkipped() {
        analyticsProvider.trackEvent("ec_onboarding_skip")
    }

    fun trackOnboardingTriedToSubmitInvalidEmail() {
        analyticsProvider.trackEvent("ec_onboarding_invalid")
    }

    fun trackOnboardingSubmitted(isPersonalizationOptedIn: Boolean) {
        if (isPersonalizationOptedIn) {
            analyticsProvider.trackEvent("ec_onboarding_submit_opt_in")
        } else {
            analyticsProvider.trackEvent("ec_onboarding_submit_opt_out")
        }
    }

    /**
     * The in-app popup uses the "ec_session" prefix, which matches the session-count check that
     * decides when that popup may show.
     */
    fun trackInAppDisplayed() {
        analyticsProvider.trackEvent("ec_session_appear")
    }

    fun trackInAppSkipped() {
        analyticsProvider.trackEvent("ec_session_skip")
    }

    fun trackInAppSubmitted(isPersonalizationOptedIn: Boolean) {
        if (isPersonalizationOptedIn) {
            analyticsProvider.trackEvent("ec_session_submit_opt_in")
        } else {
            analyticsProvider.trackEvent("ec_session_submit_opt_out")
        }
    }

    fun trackInAppDoNotShowAgainClicked() {
        analyticsProvider.trackEvent("ec_session_dontshowagain")
    }

    fun trackPreDiscountDisplayed() {
        analyticsProvider.trackEvent("ec_subscreen_appear")
    }

    fun trackPreDiscountSkipped() {
        analyticsProvider.trackEvent("ec_subscreen_skip")
    }

    /**
     * The outer flag picks discount or standard, and the inner flag picks opt-in or opt-out; for
     * example, (true, false) sends "ec_subscreen_submit_in_discount_opt_out".
     */
    fun trackPreDiscountSubmitted(inDiscountTier: Boolean, isPersonalizationOptedIn: Boolean) {
        if (inDiscountTier) {
            if (isPersonalizationOptedIn) {
                analyticsProvider.trackEvent("ec_subscreen_submit_in_discount_opt_in")
            } else {
                analyticsProvider.trackEvent("ec_subscreen_submit_in_discount_opt_out")
            }
        } else {
            if (isPersonalizationOptedIn) {
                analyticsProvider.trackEvent("ec_subscreen_submit_in_standard_opt_in")
            } else {
                analyticsProvider.trackEvent("ec_subscreen_submit_in_standard_opt_out")
            }
        }
    }

    fun trackPreDiscountDoNotShowAgainClicked() {
        analyticsProvider.trackEvent("ec_subscreen_dontshowagain")
    }
}
