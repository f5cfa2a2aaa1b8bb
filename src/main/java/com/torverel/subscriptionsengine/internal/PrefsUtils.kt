/*
 * Opens the engine's private shared preferences and reads a stored product id from them.
 */
package com.torverel.subscriptionsengine.internal

import android.content.Context
import android.content.SharedPreferences

internal object PrefsUtils {

    private const val PREFS_ENGINE_NAME = "com.torverel.subscriptionsengine.prefs"

    fun getPrefs(context: Context): SharedPreferences {
        return context.getSharedPreferences(PREFS_ENGINE_NAME, Context.MODE_PRIVATE)
    }

    fun getEnforceProductId(context: Context): String? {
        val prefs = getPrefs(context)
        // The null default means a missing key returns null.
        return prefs.getString("com.torverel.subscriptionsengine.KEY_ENFORCE_PRODUCT_ID", null)
    }

}
