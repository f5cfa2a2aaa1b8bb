/*
 * Runs the friend tagging and photo posting screens against a local HTTP server whose address the
 * app reads from the picstitch.path.url system property. The server records each request. It
 * answers a friends path with two friends and anything else with a posted moment. The test picks a
 * friend in PathActivityFriends and passes the result back to PathActivitySendData. It then
 * submits a caption and checks the toast and the two recorded requests in order.
 */
package com.dordaren.picstitch.path;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.dordaren.picstitch.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Path: friends are loaded and tagged, and the photo moment is posted, all against the
 * picstitch.path.url setting pointed at a loopback stand-in of the gone Path service.
 */
@RunWith(RobolectricTestRunner.class)
public class PathActivitySendDataTest {

    private HttpServer server;
    /**
     * Written from the server's handler threads and read from the test thread, so the list is
     * synchronized.
     */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back for the URL below. Binding
        // to loopback keeps the server on this machine.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/path/1/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            exchange.getRequestBody().transferTo(body);
            // ISO-8859-1 maps each byte to one char, so the PNG bytes in a post body stay
            // checkable as text.
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + "\n" + body.toString(StandardCharsets.ISO_8859_1.name()));
            // Any path ending in /friends gets the two-friend list, Ann with a1 and Bob with b2.
            // Every other request gets a moment with id m1.
            String json = exchange.getRequestURI().getPath().endsWith("/friends")
                    ? "{\"friends\":[{\"name\":\"Ann\",\"id\":\"a1\"},{\"name\":\"Bob\",\"id\":\"b2\"}]}"
                    : "{\"moment\":{\"id\":\"m1\"}}";
            byte[] out = json.getBytes(StandardCharsets.UTF_8);
            // The body length is sent up front and matches the bytes written below.
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        System.setProperty("picstitch.path.url", "http://localhost:" + server.getAddress().getPort() + "/path");
    }

    @After
    public void tearDown() {
        System.clearProperty("picstitch.path.url");
        // Stops with no grace delay, so the port is freed between tests.
        server.stop(0);
    }

    /**
     * Polls up to 500 times, 10 ms apart, idling the main looper each round. The last assert fails
     * the test if the condition never held.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void tagsAFriendAndPostsTheCollage() throws Exception {
        // The saved token tok is what appears as access_token in both requests.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("PATH_ACCESS_TOKEN", "tok").commit();
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "collage.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent start = new Intent(RuntimeEnvironment.getApplication(), PathActivitySendData.class)
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo));
        PathActivitySendData activity = Robolectric.buildActivity(PathActivitySendData.class, start).setup().get();

        activity.findViewById(R.id.pathLayoutDataButtonTagFriends).performClick();
        // The friends screen is built from the intent the send screen tried to start, because
        // Robolectric does not start it on its own.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        PathActivityFriends friends = Robolectric.buildActivity(PathActivityFriends.class, pick).setup().get();
        ListView list = friends.findViewById(R.id.list_path_friends);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Row 1 is Bob, the second friend in the server's reply, whose id is b2.
        View bob = list.getAdapter().getView(1, null, list);
        bob.findViewById(R.id.check_box_path_select_friend).performClick();
        friends.findViewById(R.id.path_layout_friends_button_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(friends).getResultCode());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, shadowOf(friends).getResultIntent());
        ListView tagged = activity.findViewById(R.id.path_list_view_selected_friends);
        // Only the checked friend comes back as tagged.
        assertEquals(1, tagged.getAdapter().getCount());

        ((EditText) activity.findViewById(R.id.pathEditText)).setText("My collage");
        activity.findViewById(R.id.pathLayoutButtonSubmit).performClick();
        await(() -> activity.isFinishing());
        assertEquals(activity.getString(R.string.shared_success), ShadowToast.getTextOfLatestToast());
        // Requests are recorded in call order: the friends GET first, then the photo POST.
        assertTrue(requests.get(0).startsWith("GET /path/1/user/self/friends?access_token=tok"));
        String post = requests.get(1);
        assertTrue(post.startsWith("POST /path/1/moment/photo?access_token=tok"));
        assertTrue(post.contains("\"caption\":\"My collage\"") && post.contains("\"with_ids\":[\"b2\"]"));
        // The PNG file signature in the body shows the image bytes were sent along with the
        // caption and tags.
        assertTrue(post.contains("\u0089PNG"));
    }
}
