/*
 * Checks that text is non-blank and matches the platform's email-address pattern.
 */
package io.torverel.commons.android

import androidx.core.util.PatternsCompat

object MM_EmailHelper {

  fun isValidEmail(email: CharSequence?): Boolean =
    !email.isNullOrBlank() && PatternsCompat.EMAIL_ADDRESS.matcher(email).matches()
}
