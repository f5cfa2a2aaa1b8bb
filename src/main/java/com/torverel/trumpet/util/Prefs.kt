/*
 * Reads and writes persistent settings in one private SharedPreferences file, with one key per
 * setting. Each setter commits through apply(), which updates the in-memory values at once and
 * writes to disk later, so a getter called right after a setter sees the new value. When a key is
 * absent, getters fall back to false, 0, null or an empty list.
 */
package com.torverel.trumpet.util

import android.content.Context
import android.content.SharedPreferences
import com.torverel.trumpet.model.Environment

internal object Prefs {

    private const val PREFS_NAME = "com.torverel.trumpet.prefs"

    private const val KEY_ENFORCE_ENVIRONMENT = "com.torverel.trumpet.KEY_ENFORCE_ENVIRONMENT"

    private const val KEY_INBOX_VERSION = "com.torverel.trumpet.KEY_INBOX_VERSION"

    private const val KEY_SHOW_NOTIFICATIONS_BADGE = "com.torverel.trumpet.KEY_SHOW_NOTIFICATIONS_BADGE"

    private const val KEY_CONTENT_IDS_LIST = "com.torverel.trumpet.KEY_CONTENT_IDS_LIST"

    private const val KEY_CAROUSEL_IS_COLLAPSED = "com.torverel.trumpet.KEY_CAROUSEL_IS_COLLAPSED"

    private const val KEY_CAROUSEL_LAST_VISIBLE_POSITION =
        "com.torverel.trumpet.KEY_CAROUSEL_LAST_VISIBLE_POSITION"

    private const val KEY_HAS_NEW_CONTENT = "com.torverel.trumpet.KEY_HAS_NEW_CONTENT"

    /**
     * Backs getForceShowNewContent and setForceShowNewContent, the pair that the DebugUtils
     * checkbox toggles.
     */
    private const val KEY_FORCE_SHOW_NOTIFICATION_BADGE = "com.torverel.trumpet.KEY_FORCE_SHOW_NOTIFICATION_BADGE"

    /**
     * This is called on every access, and the platform returns the same cached instance for a
     * given name within a process.
     */
    fun getPrefs(context: Context): SharedPreferences {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    fun getEnforcedEnvironment(context: Context): Environment? {
        val stringValue = getPrefs(context).getString(KEY_ENFORCE_ENVIRONMENT, null)
        // The environment is stored as its value string. An absent key returns null, meaning no
        // override, without calling getByValue.
        return stringValue?.let { Environment.getByValue(it) }
    }

    fun setEnforceEnvironment(context: Context, env: Environment?) {
        // A null env puts null, which SharedPreferences treats as removing the key, so
        // getEnforcedEnvironment then returns null.
        getPrefs(context).edit().putString(KEY_ENFORCE_ENVIRONMENT, env?.value).apply()
    }

    fun setInboxVersion(context: Context, version: Int) {
        getPrefs(context).edit().putInt(KEY_INBOX_VERSION, version).apply()
    }

    fun getShowNotificationsBadge(context: Context): Boolean {
        return getPrefs(context).getBoolean(KEY_SHOW_NOTIFICATIONS_BADGE, false)
    }

    fun setShowNotificationsBadge(context: Context, showBadge: Boolean) {
        getPrefs(context).edit().putBoolean(KEY_SHOW_NOTIFICATIONS_BADGE, showBadge).apply()
    }

    fun getContentIdsList(context: Context): List<String> {
        // The ids are stored as a string set, so order and duplicates are lost: saving [b, a, b]
        // reads back as a and b in unspecified order. The elvis covers the platform's nullable
        // return type.
        return getPrefs(context).getStringSet(KEY_CONTENT_IDS_LIST, emptySet())?.toList()
            ?: listOf()
    }

    fun setContentIdsList(context: Context, contentIds: List<String>) {
        getPrefs(context).edit().putStringSet(KEY_CONTENT_IDS_LIST, contentIds.toSet()).apply()
    }

    fun isCarouselCollapsed(context: Context): Boolean {
        return getPrefs(context).getBoolean(KEY_CAROUSEL_IS_COLLAPSED, false)
    }

    fun setCarouselCollapsed(context: Context, collapsed: Boolean) {
        getPrefs(context).edit().putBoolean(KEY_CAROUSEL_IS_COLLAPSED, collapsed).apply()
    }

    fun getCarouselLastVisiblePosition(context: Context): Int {
        // Returns 0 if no position has been saved yet.
        return getPrefs(context).getInt(KEY_CAROUSEL_LAST_VISIBLE_POSITION, 0)
    }

    fun setCarouselLastVisiblePosition(context: Context, position: Int) {
        getPrefs(context).edit().putInt(KEY_CAROUSEL_LAST_VISIBLE_POSITION, position).apply()
    }

    fun hasNewContent(context: Context): Boolean {
        return getPrefs(context).getBoolean(KEY_HAS_NEW_CONTENT, false)
    }

    fun setHasNewContent(context: Context, hasNewContent: Boolean) {
        getPrefs(context).edit().putBoolean(KEY_HAS_NEW_CONTENT, hasNewContent).apply()
    }

    fun getForceShowNewContent(context: Context): Boolean {
        return getPrefs(context).getBoolean(KEY_FORCE_SHOW_NOTIFICATION_BADGE, false)
    }

    fun setForceShowNewContent(context: Context, forceShow: Boolean) {
        return getPrefs(context).edit().putBoolean(KEY_FORCE_SHOW_NOTIFICATION_BADGE, forceShow).apply()
    }
}
