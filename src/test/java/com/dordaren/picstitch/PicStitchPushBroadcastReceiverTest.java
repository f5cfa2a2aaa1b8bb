/*
 * Sends the broadcast a push arrives as and checks what the app does with it, depending on whether
 * one of its activities is in the foreground. setUp listens locally for "notificationReceived" and
 * records each "message" extra, and push() broadcasts the JSON, then idles the main looper so
 * every receiver has run before the asserts. In the foreground the message only goes out locally;
 * in the background a notification is also posted, and it opens ListLayoutActivity with the
 * message attached.
 */
package com.dordaren.picstitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A push arrives as the broadcast that Parse sends to the manifest receiver. */
@RunWith(RobolectricTestRunner.class)
public class PicStitchPushBroadcastReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds one entry per local broadcast, in arrival order, and is rebuilt for each test
     * instance.
     */
    private final List<String> received = new ArrayList<>();

    @Before
    public void setUp() {
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getStringExtra("message"));
            }
        }, new IntentFilter("notificationReceived"));
    }

    private void push(String json) {
        // setPackage keeps the broadcast inside the app, so only the app's own receiver gets it;
        // the payload travels as JSON under com.parse.Data.
        app.sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").setPackage(app.getPackageName()).putExtra("com.parse.Data", json));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void pushInTheForegroundGoesToTheHomeScreenOnly() {
        // Setting up an activity is what makes the application report itself as foreground, which
        // the next line checks.
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(PicStitchApplication.isForeground);
        push("{\"alert\":\"New layouts!\"}");
        assertEquals(List.of("New layouts!"), received);
        assertEquals(0, notifications().size());
        // Pausing the activity takes the app out of the foreground again once the test is done.
        screen.pause();
    }

    @Test
    public void pushInTheBackgroundAlsoPostsANotificationThatOpensTheHomeScreen() {
        // A push without a message is neither passed on nor shown.
        push("{\"badge\":1}");
        assertEquals(0, notifications().size());
        assertTrue(received.isEmpty());

        push("{\"alert\":\"New layouts!\"}");
        assertEquals(List.of("New layouts!"), received);
        // Index 0 is the only notification: the badge-only push before it posted none.
        Notification notification = notifications().get(0);
        assertEquals("New layouts!", shadowOf(notification).getContentText());
        // Reads the intent saved inside the notification's PendingIntent, which is what tapping
        // the notification would start.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ListLayoutActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("New layouts!", opened.getStringExtra("GCM_MESSAGE"));
    }
}
