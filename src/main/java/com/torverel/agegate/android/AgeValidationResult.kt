/*
 * Carries the result of an age check: whether a warning was shown and whether the age passed.
 */
package com.torverel.agegate.android

data class AgeValidationResult(val warningDisplayed: Boolean, val isAgeValid: Boolean)
