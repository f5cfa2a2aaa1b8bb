/*
 * Builds a debug dialog in which radio buttons pick an environment override and a checkbox toggles
 * forced new content, and saves both through Prefs. The radio group starts checked on the
 * environment that MM_Trumpet currently reports. Changes through these listeners also reveal the
 * restart view.
 */
package com.torverel.trumpet.util

import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.torverel.mm_trumpet.R
import com.torverel.mm_trumpet.databinding.TrumpetDebugMenuBinding
import com.torverel.trumpet.MM_Trumpet
import com.torverel.trumpet.model.Environment

internal object DebugUtils {

    fun showDebugOptionsMenu(context: Context) {
        AlertDialog.Builder(context)
            .setTitle("Trumpet Debug Menu")
            .setView(getContentView(context))
            .setNegativeButton("Close") { _, _ -> }
            .show()
    }

    fun getContentView(context: Context): View {
        return TrumpetDebugMenuBinding.inflate(LayoutInflater.from(context)).apply {
            radioGroupEnv.check(
                getViewId(MM_Trumpet.getInstance(context).environment)
            )

            // Runs on user taps and on programmatic check() calls. An id of -1 means no button is
            // checked, so nothing is saved, but the restart view still appears.
            radioGroupEnv.setOnCheckedChangeListener { _, _ ->
                if (radioGroupEnv.checkedRadioButtonId != -1) {
                    val envForId = getEnvForId(radioGroupEnv.checkedRadioButtonId)
                    Prefs.setEnforceEnvironment(context, envForId)
                }

                restartApp.visibility = View.VISIBLE
            }

            // Clears the override first, then re-checks the radio button for whatever environment
            // MM_Trumpet now reports.
            doNotEnforceEnv.setOnClickListener {
                Prefs.setEnforceEnvironment(context, null)
                radioGroupEnv.check(
                    getViewId(MM_Trumpet.getInstance(context).environment)
                )
            }

            checkForceNewContent.isChecked = Prefs.getForceShowNewContent(context)
            checkForceNewContent.setOnCheckedChangeListener { _, isChecked ->
                Prefs.setForceShowNewContent(context, isChecked)
                restartApp.visibility = View.VISIBLE
            }
        }.root
    }

    /**
     * This when expression has no else branch, so adding an Environment value breaks compilation
     * here until a branch for it exists.
     */
    fun getViewId(env: Environment): Int {
        return when (env) {
            Environment.PRODUCTION -> R.id.radioProd
            Environment.STAGING -> R.id.radioStaging
            Environment.TEST -> R.id.radioTest
        }
    }

    /**
     * Reverses getViewId. Any other id yields null, and setEnforceEnvironment treats null as
     * clearing the override.
     */
    fun getEnvForId(id: Int): Environment? {
        return if (id == R.id.radioProd) {
            Environment.PRODUCTION
        } else if (id == R.id.radioStaging) {
            Environment.STAGING
        } else if (id == R.id.radioTest) {
            Environment.TEST
        } else {
            null
        }
    }
}
