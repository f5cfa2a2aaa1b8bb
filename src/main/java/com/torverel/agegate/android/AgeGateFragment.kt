/*
 * Shows a non-cancelable date-of-birth dialog whose layout comes from its arguments and whose
 * colors and checks come from MM_AgeGateHelper, and reports the outcome to an AgeGateListener.
 * show adds the fragment, and onCreateDialog inflates the layout, binds the optional views, styles
 * them and seeds the picker with today. If the helper already reports the app as age-locked, the
 * dialog switches straight to the locked state. Picker changes update year, month and day, and the
 * confirm button stays disabled until at least two of the three have changed. Confirming either
 * dismisses the dialog and reports a pass, or replaces the content with a locked message.
 */
package com.torverel.agegate.android

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.DatePicker
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import java.util.Calendar

class AgeGateFragment : DialogFragment(), DatePicker.OnDateChangedListener {

    @JvmField
    var listener: AgeGateListener? = null
    /**
     * The default layout is used only when arguments are null, because Bundle.getInt yields 0 for
     * a missing key.
     */
    val layoutId get() = arguments?.getInt(KEY_LAYOUT_ID) ?: R.layout.fragment_age_gate

    /**
     * The date currently on the picker; month is zero-based as in Calendar, so March is 2.
     */
    @JvmField
    var year = 0
    @JvmField
    var month = 0
    @JvmField
    var day = 0
    /**
     * Each flag is set once its field differs from the previous value and is never reset, so it
     * records whether that field was ever changed.
     */
    @JvmField
    var yearChanged = false
    @JvmField
    var monthChanged = false
    @JvmField
    var dayChanged = false

    /**
     * These are nullable because findViewById returns null for an id the layout lacks, and every
     * use goes through a safe call.
     */
    @JvmField
    var textTitle: TextView? = null
    @JvmField
    var textDescription: TextView? = null
    @JvmField
    var datePicker: DatePicker? = null
    @JvmField
    var buttonConfirm: TextView? = null
    @JvmField
    var textTerms: TextView? = null
    @JvmField
    var textPrivacy: TextView? = null
    @JvmField
    var divider: TextView? = null

    companion object {
        private const val FRAGMENT_TAG = "age_gate"
        private const val KEY_LAYOUT_ID = "layoutId"
        fun show(activity: FragmentActivity?, layoutId: Int, listener: AgeGateListener?) {
            if (activity == null || activity.isFinishing || activity.isDestroyed) {
                return
            }
            val ageGateFragment = AgeGateFragment()
            // The listener is held only in a field, not in the arguments, so a fragment the system
            // recreates after a state restore has a null listener.
            ageGateFragment.listener = listener
            ageGateFragment.isCancelable = false
            ageGateFragment.arguments = bundleOf(
                KEY_LAYOUT_ID to layoutId
            )
            activity.supportFragmentManager
                .beginTransaction()
                .add(ageGateFragment, FRAGMENT_TAG)
                .commitAllowingStateLoss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run here, before onCreateDialog builds the dialog, for the style to
        // apply.
        setStyle(STYLE_NO_TITLE, MM_AgeGateHelper.theme.baseStyle)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view: View = layoutInflater.inflate(layoutId, null)
        textTitle = view.findViewById(R.id.textTitle)
        textDescription = view.findViewById(R.id.textDescription)
        datePicker = view.findViewById(R.id.datePicker)
        buttonConfirm = view.findViewById(R.id.buttonConfirm)
        textTerms = view.findViewById(R.id.textTerms)
        textPrivacy = view.findViewById(R.id.textPrivacy)
        divider = view.findViewById(R.id.divider)
        setupText()
        setupPicker()
        setupButton()
        setupTermsAndPrivacy()
        // This runs after setup so the locked texts overwrite the themed ones; onAppLocked then
        // receives today's date, which setupPicker just stored.
        if (MM_AgeGateHelper.isAgeLocked(requireContext())) {
            onAgeInvalid()
        }
        return AlertDialog.Builder(requireActivity(), MM_AgeGateHelper.theme.baseStyle)
            .setView(view)
            .setCancelable(false)
            .create()
    }

    fun setupText() {
        textTitle?.setTextColor(ContextCompat.getColor(requireContext(), MM_AgeGateHelper.theme.textColor))
        textDescription?.setTextColor(ContextCompat.getColor(requireContext(), MM_AgeGateHelper.theme.textColor))
        textDescription?.setLinkTextColor(ContextCompat.getColor(requireContext(), MM_AgeGateHelper.theme.accentColor))
    }

    fun setupPicker() {
        MM_AgeGateHelper.getToday().apply {
            year = get(Calendar.YEAR)
            month = get(Calendar.MONTH)
            day = get(Calendar.DAY_OF_MONTH)
            datePicker?.init(year, month, day, this@AgeGateFragment)
            // The latest pickable date is today, so a future birth date cannot be chosen.
            datePicker?.maxDate = timeInMillis
        }
    }

    fun setupTermsAndPrivacy() {
        textTerms?.setTextColor(ContextCompat.getColor(requireContext(), MM_AgeGateHelper.theme.linkTextColor))
        divider?.setTextColor(ContextCompat.getColor(requireContext(), MM_AgeGateHelper.theme.linkTextColor))
        textPrivacy?.setTextColor(ContextCompat.getColor(requireContext(), MM_AgeGateHelper.theme.linkTextColor))
        textTerms?.setOnClickListener {
            openUrl(requireContext(), MM_AgeGateHelper.tosUrl(requireContext()))
        }
        textPrivacy?.setOnClickListener {
            openUrl(requireContext(), MM_AgeGateHelper.ppUrl(requireContext()))
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK allows the viewer to start from a context that may not be an
     * activity.
     */
    fun openUrl(context: Context, url: String) {
        context.startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse(url))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

    fun setupButton() {
        buttonConfirm?.setBackgroundResource(MM_AgeGateHelper.theme.buttonResource)
        buttonConfirm?.setTextColor(ContextCompat.getColor(requireContext(), MM_AgeGateHelper.theme.buttonTextColor))
        buttonConfirm?.setOnClickListener {
            validateAge()
        }
        // The button starts disabled, and onDateChanged enables it once two fields have changed.
        buttonConfirm?.isEnabled = false
    }

    fun validateAge() {
        val result = MM_AgeGateHelper.validateAge(requireActivity(), year, month, day)
        // After a warning nothing changes, so the button stays enabled for another attempt.
        if (result.warningDisplayed) {
            // A warning was displayed.
            return
        }

        if (result.isAgeValid) {
            onAgeValid()
        } else {
            onAgeInvalid()
        }
    }

    fun onAgeValid() {
        dismissAllowingStateLoss()
        // The listener receives the picked date with a zero-based month.
        listener?.onAgeGatePassed(year, month, day)
    }

    /**
     * Hides the picker and the button so no further date can be submitted, shows a message naming
     * the app and the support email, and routes taps on the description to
     * onContactSupportClicked.
     */
    fun onAgeInvalid() {
        textTitle?.text = getString(R.string.age_gate_mistake_title, MM_AgeGateHelper.appName(requireContext()))
        val supportEmail = MM_AgeGateHelper.supportEmail(requireContext())
        textDescription?.text = getString(R.string.age_gate_mistake_description, supportEmail)
        textDescription?.setOnClickListener { listener?.onContactSupportClicked() }
        datePicker?.visibility = View.GONE
        buttonConfirm?.visibility = View.GONE
        listener?.onAppLocked(year, month, day)
    }

    override fun onDateChanged(view: DatePicker, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        // we don't want to keep the button enabled if the user has not changed the
        // date set on the picker
        if (this.year != year) {
            yearChanged = true
        }
        if (this.month != monthOfYear) {
            monthChanged = true
        }
        if (this.day != dayOfMonth) {
            dayChanged = true
        }
        // The fields are stored only after the comparisons, so each flag is checked against the
        // previous picker value. For example, from today, changing the year and then the day sets
        // two flags and enables the button, while changing the year twice sets one flag. Once
        // enabled, the button is never disabled again.
        this.year = year
        this.month = monthOfYear
        this.day = dayOfMonth

        // enable the button once at least two of year, month and day have been changed
        if (yearChanged.toInt() + monthChanged.toInt() + dayChanged.toInt() < 2.toInt()) {
            // do nothing
        } else {
            // allow validating age
            buttonConfirm?.isEnabled = true
        }
    }
}

/**
 * Maps true to 1 and false to 0 so the changed flags can be summed.
 */
private fun Boolean.toInt(): Int = if (this) 1 else 0
