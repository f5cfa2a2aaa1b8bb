/*
 * Enumerates the closeButtonType choices held by MM_BillingConfigData.
 */
package com.torverel.billing.config

enum class MM_CloseButtonType {
    TOP_BUTTON,
    NOT_NOW,
}
