/*
 * Drives CollageDefinition saving across three threads: the test thread, a writer that holds
 * CollageDefinitionLock until a latch opens, and a second acquirer that must stay blocked.
 * Broadcasts named projectNotify are counted by a local receiver. At the end, the saved file is
 * read back through load.
 */
package com.dordaren.picstitch.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class CollageDefinitionTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * A save writes only a changed definition, waits for a writer that holds the lock, and its
     * second release (in onPostExecute) does not free a lock that another task holds.
     */
    @Test
    public void saveWaitsForTheWriteLockAndNeverFreesAnotherWritersHold() throws Exception {
        CollageDefinition definition = new CollageDefinition(true);
        File file = new File(context.getFilesDir(), definition.saveName + ".json");
        // Counts projectNotify broadcasts, and two are expected by the end.
        AtomicInteger notified = new AtomicInteger();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                notified.incrementAndGet();
            }
        }, new IntentFilter("projectNotify"));

        definition.save(context);
        // Gives the background save time to run and idles the main looper for its callbacks. The
        // file's absence then shows an unchanged definition is not written.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(file.exists());

        CountDownLatch held = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        Thread writer = new Thread(() -> {
            try {
                CollageDefinitionLock.getInstance().getWriteLock();
                held.countDown();
                release.await();
            } catch (InterruptedException ignored) {
            } finally {
                // Released in finally so the lock is freed even if the wait is interrupted.
                CollageDefinitionLock.getInstance().releaseWriteLock();
            }
        });
        writer.start();
        held.await();
        // Marking the definition changed makes this a save that must write, so only the held lock
        // keeps the file from appearing.
        definition.dirty = true;
        definition.save(context);
        Thread.sleep(200);
        assertFalse(file.exists());

        // The save task's extra release, run while the writer still holds the lock.
        definition.new SaveTask(context, null).onPostExecute(null);
        CountDownLatch acquired = new CountDownLatch(1);
        new Thread(() -> {
            try {
                CollageDefinitionLock.getInstance().getWriteLock();
                acquired.countDown();
            } catch (InterruptedException ignored) {
            } finally {
                CollageDefinitionLock.getInstance().releaseWriteLock();
            }
        }).start();
        // Still blocked after 200 ms, which shows the extra release did not free the writer's
        // hold.
        assertFalse(acquired.await(200, TimeUnit.MILLISECONDS));

        // Opening the latch lets the writer release. The pending save then writes, and the blocked
        // thread gets the lock.
        release.countDown();
        long end = System.currentTimeMillis() + 5000;
        while (!file.exists() && System.currentTimeMillis() < end) Thread.sleep(10);
        assertTrue(file.exists());
        assertTrue(acquired.await(5, TimeUnit.SECONDS));
        end = System.currentTimeMillis() + 5000;
        // Idles the main looper while waiting, so broadcasts sent from the background save are
        // delivered.
        while (notified.get() < 2 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(2, notified.get());
        // dirty is cleared once the write has gone through, and the file loads back with the same
        // saveName.
        assertFalse(definition.dirty);
        assertEquals(definition.saveName, CollageDefinition.load(context, definition.saveName + ".json").saveName);
    }
}
