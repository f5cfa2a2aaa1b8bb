/*
 * Adds a dialog fragment to an activity at once, and does nothing when the activity is finishing
 * or already destroyed.
 */
package io.torverel.email.collection.util

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity

internal object DialogFragmentUtils {

    fun showDialog(
        activity: FragmentActivity,
        dialogFragment: DialogFragment,
        tag: String = dialogFragment.javaClass.simpleName,
    ) {
        if (activity.isFinishing || activity.isDestroyed) {
            // Do nothing
        } else {
            // Runs the transaction synchronously and allows it after state is saved; the tag
            // defaults to the dialog's class simple name.
            activity.supportFragmentManager
                .beginTransaction()
                .add(dialogFragment, tag)
                .commitNowAllowingStateLoss()
        }
    }

}
