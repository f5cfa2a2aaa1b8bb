/*
 * Robolectric tests for the email collection popup. setUp creates the singleton on the application
 * and gives it an analytics provider and an events listener that record into events and submitted.
 * It then checks that the session-tied gate allows a popup for arguments 5 and 10, and shows the
 * popup in a plain activity. submit() types an address, clicks submit and drains the main looper
 * so the dialog has reacted before the assertions. A valid address is reported, recorded and
 * closes the popup, while an empty one shows the error and leaves the popup open.
 */
package io.torverel.email.collection

import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import io.torverel.email.collection.analytics.AnalyticsProvider
import io.torverel.email.collection.model.MM_EmailCollectionConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MM_EmailCollectionTest {
    private val events = mutableListOf<String>()
    private val submitted = mutableListOf<String>()
    private lateinit var activity: AppCompatActivity

    @Before
    fun setUp() {
        MM_EmailCollection.instantiate(RuntimeEnvironment.getApplication())
        MM_EmailCollection.getInstance().initialize(object : AnalyticsProvider {
            override fun trackEvent(event: String) { events.add(event) }
        })
        MM_EmailCollection.getInstance().registerEventsListener(object : MM_EmailCollection.EventsListener {
            override fun onEmailSubmitted(email: String, optedInToPersonalization: Boolean, viaDiscountOffer: Boolean) { submitted.add(email) }
            override fun onClosed() {}
        })
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val config = MM_EmailCollectionConfig(
            MM_EmailCollectionConfig.EmailCollectionStyle(),
            MM_EmailCollectionConfig.EmailCollectionContent("https://publisher.example/terms-of-service", "https://publisher.example/privacy", false, null)
        )
        // This is asserted before showing, so a failure here tells a refused gate apart from a
        // popup that fails to appear.
        assertTrue(MM_EmailCollection.getInstance().canShowInAppPopupTiedToSessions(5, 10, false))
        MM_EmailCollection.getInstance().showInAppPopup(activity, config, false)
    }

    /**
     * Looks the dialog up by its tag, giving null once it is no longer in the fragment manager.
     */
    private fun popup() = activity.supportFragmentManager.findFragmentByTag("EmailCollectionDialogFragment") as DialogFragment?

    private fun submit(email: String) {
        val view = popup()!!.requireView()
        view.findViewById<EditText>(R.id.email_edit_text)!!.setText(email)
        view.findViewById<View>(R.id.submit_button)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun popupAcceptsAValidAddress() {
        submit("someone@example.com")
        assertEquals(listOf("someone@example.com"), submitted)
        assertTrue(MM_EmailCollection.getInstance().isEmailSubmitted())
        assertTrue(events.toString(), events.contains("ec_session_appear") && events.any { it.startsWith("ec_session_submit") })
        assertNull(popup())
        // After a submit, the same gate answers false even with 15 in place of 10.
        assertFalse(MM_EmailCollection.getInstance().canShowInAppPopupTiedToSessions(5, 15, false))
    }

    @Test
    fun popupRefusesAnEmptyAddress() {
        submit("")
        assertEquals(emptyList<String>(), submitted)
        assertFalse(MM_EmailCollection.getInstance().isEmailSubmitted())
        assertTrue(popup()!!.requireView().findViewById<View>(R.id.email_error)!!.visibility == View.VISIBLE)
    }
}
