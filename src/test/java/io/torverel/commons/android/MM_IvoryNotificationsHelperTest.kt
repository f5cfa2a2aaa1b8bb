package io.torverel.commons.android

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MM_IvoryNotificationsHelperTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun ivoryPushShowsANotificationWhoseDeeplinkOpens() {
        // The permission is granted first so that the permission check does not block posting the
        // notification.
        shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS)
        val json = """{"info": "{\"notification\": {\"title\": \"Hi\", \"body\": \"New layouts\"}, \"data\": {\"deeplink\": \"https://publisher.example/layouts\"}}"}"""
        val data = MM_IvoryNotificationsHelper.parseIvoryNotificationData(json)!!
        MM_IvoryNotificationsHelper.showIvoryNotificationMessage(app, data, android.R.drawable.ic_dialog_info, Color.RED, Intent(app, Activity::class.java))

        val notification = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications.single()
        assertEquals("New layouts", shadowOf(notification).contentText)
        // savedIntent is the intent the notification's PendingIntent would deliver, so building
        // the activity with it acts as a tap on the notification.
        val clickIntent = shadowOf(notification.contentIntent).savedIntent

        val activity = Robolectric.buildActivity(Activity::class.java, clickIntent).setup().get()
        assertTrue(MM_IvoryNotificationsHelper.handleIvoryNotificationDeeplink(activity, activity.intent))
        assertEquals("https://publisher.example/layouts", shadowOf(activity).nextStartedActivity.dataString)
        assertFalse("handled once", MM_IvoryNotificationsHelper.handleIvoryNotificationDeeplink(activity, activity.intent))
    }

    @Test
    fun trumpetLinksAndBrokenPushesAreLeftAlone() {
        assertNull(MM_IvoryNotificationsHelper.getIvoryNotificationDeeplinkIntent(app, "trumpet://promo/1"))
        assertNull(MM_IvoryNotificationsHelper.parseIvoryNotificationData("""{"info": "not json"}"""))
    }
}
