/*
 * Stores age-gate settings and the outcome of the check in one private SharedPreferences file, and
 * works out ages from birth dates. setup writes the settings and sets the in-memory theme, and the
 * getters read those keys back with fallback defaults. validateAge runs the check in two steps. It
 * can first show an under-five dialog and stop there; otherwise it compares full years against the
 * minimum age and records the result through setAgeValid. The theme is kept only in memory, so
 * showUnderFiveWarning uses DEFAULT_THEME unless setup has run in the current process.
 */
package com.torverel.agegate.android

import android.content.Context
import android.content.SharedPreferences
import android.view.LayoutInflater
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import java.util.Calendar

object MM_AgeGateHelper {

    @JvmField
    val DEFAULT_THEME = BaseThemes.WHITE
    /**
     * Read by showUnderFiveWarning for the dialog's colors, button and style; only setup can
     * change it.
     */
    internal var theme : Theme = DEFAULT_THEME
        private set

    @JvmStatic
    @JvmOverloads
    fun setup(
        context: Context,
        appName: String,
        minimumAge: Int = 13,
        theme: Theme = DEFAULT_THEME,
        tosUrl: String = "https://publisher.example/terms-of-service",
        ppUrl: String = "https://publisher.example/privacy",
        supportEmail: String = "support@publisher.example"
    ) {
        // Unlike the other settings, the theme is not written to preferences.
        MM_AgeGateHelper.theme = theme
        getPrefs(context).edit()
            .putString("appName", appName)
            .putInt("minimumAge", minimumAge)
            .putString("tosUrl", tosUrl)
            .putString("ppUrl", ppUrl)
            .putString("supportEmail", supportEmail)
            .apply()
    }

    internal fun appName(context: Context) : String? {
        // Falls back to an empty default when setup has never stored a name; unlike the other
        // getters, it keeps the nullable return type.
        return getPrefs(context).getString("appName", "")
    }

    internal fun tosUrl(context: Context) : String {
        // The elvis repeats the default because getString is declared nullable.
        return getPrefs(context).getString("tosUrl", "https://publisher.example/terms-of-service") ?: "https://publisher.example/terms-of-service"
    }

    internal fun ppUrl(context: Context) : String {
        return getPrefs(context).getString("ppUrl", "https://publisher.example/privacy") ?: "https://publisher.example/privacy"
    }

    internal fun supportEmail(context: Context) : String {
        return getPrefs(context).getString("supportEmail", "support@publisher.example") ?: "support@publisher.example"
    }

    @JvmStatic
    fun setShowWarningIfUnderFive(context: Context, showWarning: Boolean) {
        getPrefs(context).edit()
            .putBoolean("showWarningIfUnder5", showWarning)
            .apply()
    }

    fun showWarningIfUnderFive(context: Context) : Boolean {
        return getPrefs(context).getBoolean("showWarningIfUnder5", false)
    }

    fun minimumAge(context: Context) : Int {
        return getPrefs(context).getInt("minimumAge", 13)
    }

    @JvmStatic
    fun hasSeenAgeGate(context: Context) : Boolean {
        return getPrefs(context).getBoolean("hasSeenAgeGate", false)
    }

    @JvmStatic
    fun isAgeLocked(context: Context) : Boolean {
        return getPrefs(context).getBoolean("isAgeLocked", false)
    }

    @JvmStatic
    fun ageGateTimestamp(context: Context) : Long {
        return getPrefs(context).getLong("ageGateLockedTimestamp", 0)
    }

    /**
     * Every key lives in this one file, and each accessor reopens it by name.
     */
    fun getPrefs(context: Context) : SharedPreferences {
        return context.getSharedPreferences("com.torverel.agegate.android.prefs", Context.MODE_PRIVATE)
    }

    @JvmStatic
    @JvmOverloads
    fun showAgeGate(activity: FragmentActivity, layoutId: Int = R.layout.fragment_age_gate, listener: AgeGateListener? = null) {
        // Display and listener callbacks are handled by AgeGateFragment.
        AgeGateFragment.show(activity, layoutId, listener)
    }

    // Full years elapsed from birth until today
    fun diffInYears(today: Calendar, birth: Calendar) : Int {
        // Starts from the raw year difference, then subtracts one if this year's birthday has not
        // come yet. For example, if the birthday is on day 11 of the current month and today is
        // day 10, a difference of 14 becomes 13.
        var diff = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR)
        if (birth.get(Calendar.MONTH) > today.get(Calendar.MONTH)
            || (birth.get(Calendar.MONTH) == today.get(Calendar.MONTH) && birth.get(Calendar.DAY_OF_MONTH) > today.get(Calendar.DAY_OF_MONTH)))
        {
            diff--
        }
        return diff
    }

    internal fun getToday() : Calendar {
        return Calendar.getInstance()
    }

    fun isUnderFive(year: Int, month: Int, day: Int) : Boolean {
        val birth = Calendar.getInstance()
        // Month is zero-based, as Calendar expects. The time of day keeps the current values, and
        // diffInYears ignores it.
        birth.set(year, month, day)
        val today = getToday()

        // Exactly five returns false, so five and older skip the warning.
        return (diffInYears(today, birth) < 5)
    }

    fun isAgeValid(
        context: Context,
        year: Int,
        month: Int,
        day: Int,
        minimumAge: Int
    ) : Boolean {
        val birth = Calendar.getInstance()
        birth.set(year, month, day)
        val today = getToday()
        // The comparison is inclusive, so with a minimum of 13, someone who turns 13 today passes.
        return (diffInYears(today, birth) >= minimumAge)
    }

    fun setAgeValid(
        context: Context,
        valid: Boolean
    ) {
        // hasSeenAgeGate is set whatever the outcome, and isAgeLocked is the inverse of valid.
        val editor = getPrefs(context).edit().putBoolean("hasSeenAgeGate", true).putBoolean("isAgeLocked", !valid)
        // The timestamp is stored only while none exists, so later validations keep the time of
        // the first one.
        if (ageGateTimestamp(context) == 0L)
            editor.putLong("ageGateLockedTimestamp", System.currentTimeMillis())
        // apply saves in the background, so the call returns before the write reaches disk.
        editor.apply()
    }

    fun showUnderFiveWarning(context: Context) {
        val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_age_under_five, null)

        val buttonConfirm = dialogView.findViewById<TextView>(R.id.buttonConfirm)!!
        val textColor = ContextCompat.getColor(context, theme.textColor)
        dialogView.findViewById<TextView>(R.id.textTitle)!!.setTextColor(textColor)
        dialogView.findViewById<TextView>(R.id.textDescription)!!.setTextColor(textColor)
        buttonConfirm.setBackgroundResource(theme.buttonResource)
        buttonConfirm.setTextColor(ContextCompat.getColor(context, theme.buttonTextColor))

        // Because the dialog cannot be cancelled, only the confirm button closes it.
        val dialog = AlertDialog.Builder(context, theme.baseStyle)
            .setView(dialogView)
            .setCancelable(false)
            .show()

        buttonConfirm.setOnClickListener {
            dialog.dismiss()
        }
    }

    /**
     * The last two parameters default to the stored preferences, read at call time.
     */
    @JvmStatic
    fun validateAge(
        context: Context,
        year: Int,
        month: Int,
        day: Int,
        minimumAge: Int = minimumAge(context),
        showWarningIfUnderFive: Boolean = showWarningIfUnderFive(context)
    ) : AgeValidationResult {
        if (showWarningIfUnderFive) {
            if (isUnderFive(year, month, day)) {
                showUnderFiveWarning(context)
                // Nothing is saved on this path, so hasSeenAgeGate and isAgeLocked keep their
                // previous values.
                return AgeValidationResult(true, false)
            }
        }

        val valid = isAgeValid(context, year, month, day, minimumAge)
        setAgeValid(context, valid)
        // The result is saved before returning, so hasSeenAgeGate and isAgeLocked reflect this
        // check.
        return AgeValidationResult(false, valid)
    }
}
