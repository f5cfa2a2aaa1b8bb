/*
 * Shows the age gate in a Robolectric activity and drives its date picker and confirm button.
 * setUp configures MM_AgeGateHelper, shows the gate with a listener that records each callback as
 * a string, and finds the shown fragment by its tag. Each test confirms a birth date a set number
 * of years back, then checks the recorded callbacks and the helper's stored state. For a lock it
 * also checks the changed screen.
 */
package com.torverel.agegate.android

import android.os.Looper
import android.widget.DatePicker
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class MM_AgeGateHelperTest {
    /**
     * Callbacks in arrival order; tests compare the whole list, so an extra or missing callback
     * fails them.
     */
    private val results = mutableListOf<String>()
    private lateinit var activity: AppCompatActivity
    private lateinit var gate: AgeGateFragment

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        MM_AgeGateHelper.setup(activity, "PicStitch")
        MM_AgeGateHelper.showAgeGate(activity, com.dordaren.picstitch.R.layout.fragment_age_gate_custom, object : AgeGateListener {
            override fun onAgeGatePassed(year: Int, month: Int, day: Int) { results.add("passed $year") }
            override fun onAppLocked(year: Int, month: Int, day: Int) { results.add("locked $year") }
            override fun onContactSupportClicked() { results.add("support") }
        })
        // The fragment transaction runs only when the main looper is idled, so the fragment can be
        // found by tag only after this.
        shadowOf(Looper.getMainLooper()).idle()
        gate = activity.supportFragmentManager.findFragmentByTag("age_gate") as AgeGateFragment
    }

    private fun confirmBirthYear(yearsAgo: Int) {
        // The chosen date is 1 January of the year that many years back; month 0 is January for
        // both Calendar and DatePicker.
        val year = Calendar.getInstance().get(Calendar.YEAR) - yearsAgo
        gate.datePicker!!.updateDate(year, 0, 1)
        assertTrue("two of year, month, day changed", gate.buttonConfirm!!.isEnabled)
        gate.buttonConfirm!!.performClick()
        // The listener is checked right after this idle.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun passesAnAdult() {
        val year = Calendar.getInstance().get(Calendar.YEAR) - 30
        // Thirty years back passes: the passed callback carries the birth year, and the helper
        // records the gate as seen but not locked.
        confirmBirthYear(30)
        assertEquals(listOf("passed $year"), results)
        assertTrue(MM_AgeGateHelper.hasSeenAgeGate(activity))
        assertFalse(MM_AgeGateHelper.isAgeLocked(activity))
    }

    @Test
    fun locksAChild() {
        val year = Calendar.getInstance().get(Calendar.YEAR) - 9
        confirmBirthYear(9)
        assertEquals(listOf("locked $year"), results)
        assertTrue(MM_AgeGateHelper.isAgeLocked(activity))
        // After a lock the picker is hidden and the title changes to the unavailable message.
        assertEquals(DatePicker.GONE, gate.datePicker!!.visibility)
        assertEquals("Sorry, PicStitch is not available to you", gate.textTitle!!.text.toString())
        // On the lock screen the description acts as the contact-support link.
        gate.textDescription!!.performClick()
        assertEquals("support", results.last())
    }
}
