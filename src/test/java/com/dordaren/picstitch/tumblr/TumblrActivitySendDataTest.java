/*
 * Runs TumblrActivitySendData against a local HTTPS server that answers the v2 API paths. setUp
 * builds one TLS context from a PKCS12 resource and uses it both for the server's certificate and
 * as the JVM-wide default for HttpsURLConnection; it also sets the picstitch.tumblr.host property.
 * tearDown restores both defaults and clears the property. The handler records each request as
 * method, path and body in requests. The tests read that list to check that user info is fetched
 * first and the post carries caption, tags and image, or that no post is sent when the image is
 * missing. await polls a condition while draining the main looper.
 */
package com.dordaren.picstitch.tumblr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.EditText;

import com.dordaren.picstitch.R;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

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
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Posting to Tumblr through jumblr, aimed by the picstitch.tumblr.host setting at a loopback
 * stand-in of the Tumblr API (HTTPS with a test certificate).
 */
@RunWith(RobolectricTestRunner.class)
public class TumblrActivitySendDataTest {

    /**
     * Bound to loopback on port 0, so the system picks a free port and runs never clash on a fixed
     * one.
     */
    private HttpsServer server;
    /**
     * Synchronized because the server's handler threads add entries while the test thread reads
     * size and entries.
     */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Saved in setUp and put back in tearDown, since the replacements are static and would
     * otherwise carry into later tests in the same JVM.
     */
    private SSLSocketFactory defaultFactory;
    private HostnameVerifier defaultVerifier;

    @Before
    public void setUp() throws Exception {
        // One key store supplies both the server's private key and the trust material that client
        // connections check the server against.
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = getClass().getResourceAsStream("/tumblr-standin.p12")) {
            keys.load(in, "standin".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "standin".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // Building the trust managers from the same store lets HTTPS clients that use this context
        // accept the server's certificate.
        tmf.init(keys);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        // One context handles every /v2/ path: /v2/user/info gets a user with a single blog named
        // myblog, and any other path is answered as a created post.
        server.createContext("/v2/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // The whole body is read before replying so it can be recorded with the request line.
            exchange.getRequestBody().transferTo(body);
            String path = exchange.getRequestURI().getPath();
            // ISO-8859-1 maps each byte to exactly one char, so binary image bytes in the request
            // body reach the stored string unchanged; the later PNG check relies on this.
            requests.add(exchange.getRequestMethod() + " " + path + "\n" + body.toString(StandardCharsets.ISO_8859_1.name()));
            String json = path.equals("/v2/user/info")
                    ? "{\"meta\":{\"status\":200,\"msg\":\"OK\"},\"response\":{\"user\":{\"name\":\"me\",\"blogs\":[{\"name\":\"myblog\"}]}}}"
                    : "{\"meta\":{\"status\":201,\"msg\":\"Created\"},\"response\":{\"id\":123}}";
            byte[] out = json.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // The status is chosen by scanning the JSON text: the post reply contains "201" and
            // gets 201, the user info reply gets 200.
            exchange.sendResponseHeaders(json.contains("201") ? 201 : 200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();

        defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
        // Only the name "localhost" passes the hostname check, which is why the host property
        // below is built with that name and not with an IP address.
        HttpsURLConnection.setDefaultHostnameVerifier((host, session) -> host.equals("localhost"));
        // The port is read after start, because it was bound as 0 and only now holds the actual
        // number.
        System.setProperty("picstitch.tumblr.host", "localhost:" + server.getAddress().getPort());
    }

    @After
    public void tearDown() {
        // Without these restores, later tests in the same JVM would keep the test socket factory
        // and host property, which point at a stopped server.
        System.clearProperty("picstitch.tumblr.host");
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory);
        HttpsURLConnection.setDefaultHostnameVerifier(defaultVerifier);
        server.stop(0);
    }

    /**
     * Tries up to 500 times with a 10 ms sleep each, about 5 s in total. Each round idles the main
     * looper so callbacks posted by background work run. The final assert fails the test if the
     * condition never became true.
     */
    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void postsTheCollageWithCaptionAndTagsToTheUsersBlog() throws Exception {
        // commit writes both token keys synchronously, so they are stored before the activity is
        // created below.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("TUMBLR_OAUTH_TOKEN", "token").putString("TUMBLR_OAUTH_TOKEN_SECRET", "secret").commit();
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "collage.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A real 60x40 PNG file is written so that EXTRA_STREAM points at readable image data.
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent start = new Intent(RuntimeEnvironment.getApplication(), TumblrActivitySendData.class)
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo));
        TumblrActivitySendData activity = Robolectric.buildActivity(TumblrActivitySendData.class, start).setup().get();

        // The only blog of the user is the one posted to.
        Button blog = activity.findViewById(R.id.select_tumblr_blog);
        // The button's text comes from the user info reply; with a single blog the selector is
        // left disabled, as the next assertion checks.
        await(() -> blog.getText().toString().equals("myblog"));
        assertFalse(blog.isEnabled());

        ((EditText) activity.findViewById(R.id.tumblrEditText)).setText("My collage");
        ((EditText) activity.findViewById(R.id.tumblrEditTags)).setText("summer,beach");
        activity.findViewById(R.id.tumblrLayoutButtonSubmit).performClick();

        // Two requests are expected, user info and then the post; the next wait also lets the
        // activity reach finishing after its reply.
        await(() -> requests.size() == 2);
        await(activity::isFinishing);
        // Index 1 is the post because requests are stored in arrival order and the user info came
        // first.
        String post = requests.get(1);
        assertTrue(post.startsWith("POST /v2/blog/myblog.tumblr.com/post"));
        assertTrue(post.contains("My collage"));
        assertTrue(post.contains("summer,beach"));
        // Looks for the PNG file signature in the recorded body, which the byte-preserving decode
        // in the handler keeps intact.
        assertTrue(post.contains("\u0089PNG"));
        assertTrue(requests.get(0).startsWith("GET /v2/user/info"));
        // Exactly two requests, so nothing was sent beyond the info fetch and one post.
        assertEquals(2, requests.size());
    }

    @Test
    public void aCollageThatCouldNotBeSavedFailsThePost() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("TUMBLR_OAUTH_TOKEN", "token").putString("TUMBLR_OAUTH_TOKEN_SECRET", "secret").commit();
        // The export hands on no image when its temporary file cannot be written.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), TumblrActivitySendData.class)
                .putExtra(Intent.EXTRA_STREAM, (Uri) null);
        TumblrActivitySendData activity = Robolectric.buildActivity(TumblrActivitySendData.class, start).setup().get();
        Button blog = activity.findViewById(R.id.select_tumblr_blog);
        await(() -> blog.getText().toString().equals("myblog"));

        activity.findViewById(R.id.tumblrLayoutButtonSubmit).performClick();
        // The failure is reported only through a toast, so the test waits until the latest toast
        // text matches upload_failed.
        await(() -> activity.getString(R.string.upload_failed).equals(ShadowToast.getTextOfLatestToast()));
        // Only the user info request went out: with no image, no post reached the server.
        assertEquals(1, requests.size());
    }
}
