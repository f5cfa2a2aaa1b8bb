/*
 * Tests AddonPackManager against a local HTTP server and the app's shared preferences. Setup
 * registers a local-broadcast receiver that records the pack id of every addonPackInstalled
 * announcement, and starts an HttpServer on a free loopback port that serves an in-memory zip at
 * /wood.zip. install runs installPackBundle against a path on that server and blocks on a latch
 * until either callback fires. One test checks that a download of an unserved path reports an
 * error and leaves no installed pack or announcement; the other calls addPack directly for a
 * filter pack and checks the filter preference and the reload flag.
 */
package com.dordaren.reusable.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import org.robolectric.RuntimeEnvironment;

import com.dordaren.reusable.activity.SuppliesPromoActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddonPackManagerTest {
    private static final String PACK_JSON = "{\"textures\":[{\"textureId\":\"GroupTitle\",\"packIdentifier\":\"wood\"}]}";

    private Context context;
    private HttpServer server;
    private final List<String> announced = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Records the EXTRA_PACK_ID of each announcement, so an empty list means no pack was
        // announced.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                announced.add(intent.getStringExtra(AddonPackManager.EXTRA_PACK_ID));
            }
        }, new IntentFilter("addonPackInstalled"));

        // Arguments alternate name and content: wood.json holds PACK_JSON and icons/plank.png
        // holds the text png.
        final byte[] bundle = zip("wood.json", PACK_JSON, "icons/plank.png", "png");
        // Port 0 lets the system pick a free port, read back later through getAddress; backlog 0
        // takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/wood.zip", exchange -> {
            // The content length is the zip's exact size, so the client reads the whole body.
            exchange.sendResponseHeaders(200, bundle.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bundle);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        // Stops at once, so each test's server frees its port.
        server.stop(0);
    }

    @Test
    public void installPackBundle_failedDownloadInstallsNothing() throws Exception {
        // Nothing is registered at /missing.zip, so the server answers with an error status.
        Result result = install("missing", "/missing.zip");

        assertTrue(result.failed);
        // The pack list stays empty, read with an empty-string default.
        assertEquals("", context.getSharedPreferences("BBCAddonPacks", 0).getString("installedPacks", ""));
        // LocalBroadcastManager delivers through the main looper, so idling first makes sure a
        // queued announcement would have reached the receiver.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(announced.isEmpty());
    }

    @Test
    public void addPack_filterPackGoesToTheFilterListAndAsksForAReload() {
        // Reset first so the assertion shows that addPack itself set the flag.
        AppUtils.filterListNeedsUpdate = false;
        AddonPackManager.addPack(context, "retro", "{\"filterName\":\"Retro\"}",
                SuppliesPromoActivity.SuppliesType.SUPPLIES_TYPE_FILTER, null, true);

        SharedPreferences prefs = context.getSharedPreferences("BBCAddonPacks", 0);
        assertEquals("retro", prefs.getString("installedFilterPacks", ""));
        // A filter pack is listed only under installedFilterPacks, never in installedPacks.
        assertFalse(prefs.contains("installedPacks"));
        assertTrue(AppUtils.filterListNeedsUpdate);
    }

    /**
     * volatile makes the callback thread's writes visible to the test thread.
     */
    private static class Result {
        volatile boolean completed;
        volatile boolean failed;
    }

    private Result install(String packId, String path) throws InterruptedException {
        final Result result = new Result();
        // Either callback counts it down once, releasing the waiting test.
        final CountDownLatch done = new CountDownLatch(1);
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + path;
        AddonPackManager.installPackBundle(context, packId, url, new AddonPackManager.AddonPackInstallCallback() {
            @Override
            public void completeCallback() {
                result.completed = true;
                done.countDown();
            }

            @Override
            public void errorCallback() {
                result.failed = true;
                done.countDown();
            }
        });
        // Bounded at 10 s; a timeout makes await return false and fails the test instead of
        // hanging.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return result;
    }

    private static byte[] zip(String... namesAndContents) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // Steps two at a time, so an odd argument count throws at i + 1 for the last name.
            for (int i = 0; i < namesAndContents.length; i += 2) {
                zip.putNextEntry(new ZipEntry(namesAndContents[i]));
                zip.write(namesAndContents[i + 1].getBytes("UTF-8"));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }
}
