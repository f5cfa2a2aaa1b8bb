/*
 * Keeps email collection flags in one private SharedPreferences file. There is a global flag
 * recording that an email was submitted, and a do-not-show-again flag for each UI type. Flags that
 * were never set read as false. Writes use apply, so they reach disk asynchronously, while later
 * reads in the same process see them at once.
 */
package io.torverel.email.collection.util

import android.content.Context
import android.content.SharedPreferences
import io.torverel.email.collection.model.MM_EmailCollectionUiType

internal object Prefs {

    private fun getPrefs(context: Context): SharedPreferences = context.getSharedPreferences(
        "io.torverel.email.collection.prefs",
        Context.MODE_PRIVATE,
    )

    private const val KEY_EMAIL_SUBMITTED = "io.torverel.email.collection.KEY_EMAIL_SUBMITTED"

    fun isEmailSubmitted(context: Context): Boolean {
        return getPrefs(context).getBoolean(KEY_EMAIL_SUBMITTED, false)
    }

    fun setEmailSubmitted(context: Context, submitted: Boolean) {
        getPrefs(context).edit().putBoolean(KEY_EMAIL_SUBMITTED, submitted).apply()
    }

    fun isDoNotShowAgain(
        context: Context,
        uiType: MM_EmailCollectionUiType,
    ): Boolean {
        return getPrefs(context).getBoolean(getDoNotShowAgainKey(uiType), false)
    }

    fun setDoNotShowAgain(
        context: Context,
        uiType: MM_EmailCollectionUiType,
        doNotShowAgain: Boolean,
    ) {
        getPrefs(context).edit().putBoolean(getDoNotShowAgainKey(uiType), doNotShowAgain).apply()
    }

    private const val KEY_DO_NOT_SHOW_AGAIN = "io.torverel.email.collection.KEY_DO_NOT_SHOW_AGAIN"

    /**
     * The key is the base key, an underscore and the type's typeName, so each type has its own
     * flag; types that share a typeName would share one flag.
     */
    private fun getDoNotShowAgainKey(uiType: MM_EmailCollectionUiType) = "${KEY_DO_NOT_SHOW_AGAIN}_${uiType.typeName}"

}
