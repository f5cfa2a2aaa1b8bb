/*
 * Opens and closes the soft keyboard through the view's InputMethodManager. It also reports
 * keyboard visibility per activity by checking IME insets on every global layout of the decor
 * view. Each activity's layout listener is kept in a map keyed by that activity until it is
 * removed.
 */
package io.torverel.commons.android

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

/**
 * Shows and hides the soft keyboard, and tells a listener when its visibility changes in an
 * activity (read from the window's IME insets on each layout). One listener per activity.
 */
class MM_KeyboardHelper {
    /**
     * Holds each activity until removeKeyboardVisibilityListener is called for it.
     */
    private val layoutListeners = mutableMapOf<Activity, ViewTreeObserver.OnGlobalLayoutListener>()

    fun addKeyboardVisibilityListener(activity: Activity, listener: (Boolean) -> Unit) {
        removeKeyboardVisibilityListener(activity)
        val contentView = activity.window.decorView
        // Starts as null, so the first layout always reports. With the keyboard hidden, the
        // listener gets false once, then only changes, such as true when it opens.
        var wasVisible: Boolean? = null
        val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
            // No insets yet, as before the view is attached, counts as hidden.
            val isVisible = ViewCompat.getRootWindowInsets(contentView)?.isVisible(WindowInsetsCompat.Type.ime()) ?: false
            if (isVisible != wasVisible) {
                wasVisible = isVisible
                listener(isVisible)
            }
        }
        contentView.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
        layoutListeners[activity] = layoutListener
    }

    fun removeKeyboardVisibilityListener(activity: Activity) {
        layoutListeners.remove(activity)?.let {
            activity.window.decorView.viewTreeObserver.removeOnGlobalLayoutListener(it)
        }
    }

    fun showKeyboard(view: View) {
        // Focus comes first because the keyboard attaches to the focused view.
        view.requestFocus()
        inputMethodManager(view).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    fun hideKeyboard(view: View) {
        inputMethodManager(view).hideSoftInputFromWindow(view.windowToken, 0)
    }

    private fun inputMethodManager(view: View) =
        view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
}
