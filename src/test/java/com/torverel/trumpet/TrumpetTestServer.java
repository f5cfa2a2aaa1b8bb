/*
 * The dispatcher first checks the failing names and then looks up the request path as a classpath
 * resource. It rewrites each served body so that links naming the fixed local base point back at
 * this server. initTrumpet clears cached promos and configs, points UrlsProvider here, and
 * initializes MM_Trumpet with providers that turn ads off. The same providers record analytics
 * events and API errors into the two public lists, which tests read after waitFor returns.
 * shutdown ends the server in tearDown.
 */
package com.torverel.trumpet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.torverel.trumpet.ads.AdsProvider;
import com.torverel.trumpet.analytics.AnalyticsProvider;
import com.torverel.trumpet.data.ConfigsStorage;
import com.torverel.trumpet.data.PromosStorage;
import com.torverel.trumpet.data.UrlsProvider;
import com.torverel.trumpet.model.App;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Serves src/test/resources/server on loopback as the Trumpet server, with its URLs pointed at
 * itself, and sets Trumpet up against it.
 */
public class TrumpetTestServer {
    public final MockWebServer server = new MockWebServer();
    /**
     * These lists are synchronized because reports can arrive on threads other than the test
     * thread.
     */
    public final List<String> apiErrors = Collections.synchronizedList(new ArrayList<>());
    public final List<String> events = Collections.synchronizedList(new ArrayList<>());
    /**
     * File names matched against the end of each request path; a match is answered with status
     * 500.
     */
    private final Set<String> failing;

    public TrumpetTestServer(String... failingFiles) throws IOException {
        // Set.of throws on a duplicate or null name, so each failing file must be given once; with
        // no arguments the set is empty and nothing fails.
        failing = Set.of(failingFiles);
        server.setDispatcher(new Dispatcher() {
            @NonNull
            @Override
            public MockResponse dispatch(@NonNull RecordedRequest request) {
                String path = request.getPath();
                // Failing names are checked before the resource lookup, so a listed file fails
                // even when it exists.
                for (String f : failing) {
                    if (path.endsWith(f)) {
                        return new MockResponse().setResponseCode(500);
                    }
                }
                // The request path starts with a slash and is resolved under /server on the test
                // classpath, so a request for /trumpet/x.json reads /server/trumpet/x.json.
                InputStream in = TrumpetTestServer.class.getResourceAsStream("/server" + path);
                // A path with no matching resource gets 404.
                if (in == null) {
                    return new MockResponse().setResponseCode(404);
                }
                try (InputStream s = in) {
                    // Bodies are read as UTF-8, and each occurrence of the fixed base URL is
                    // replaced with url(), so URLs inside the served JSON lead back to this
                    // server.
                    String body = new String(s.readAllBytes(), StandardCharsets.UTF_8)
                            .replace("http://localhost:8080/trumpet", url());
                    return new MockResponse().setBody(body);
                } catch (IOException e) {
                    return new MockResponse().setResponseCode(500);
                }
            }
        });
        // Port 0 lets the system pick a free port, which url() reads back.
        server.start(java.net.InetAddress.getLoopbackAddress(), 0);
    }

    public String url() {
        String u = server.url("/trumpet").toString();
        // A trailing slash is stripped so callers can append paths that start with "/", as in
        // url() + "/photoeditor.html".
        return u.endsWith("/") ? u.substring(0, u.length() - 1) : u;
    }

    /** Instantiates and initializes Trumpet for a free user in the US, as the app does. */
    public void initTrumpet(Application app) {
        // Cached promos, configs and their refresh times are cleared first, so data left by an
        // earlier test cannot stand in for a fresh download.
        PromosStorage.INSTANCE.setCachedPromos(Collections.emptyList());
        PromosStorage.INSTANCE.setLastRefreshTime(null);
        ConfigsStorage.INSTANCE.setCachedConfigs(null);
        ConfigsStorage.INSTANCE.setLastRefreshTime(null);
        // The server base is set before the client is instantiated and initialized, so every
        // request it makes goes here.
        UrlsProvider.INSTANCE.setServer(url());
        MM_Trumpet.instantiate(app);
        MM_Trumpet.getInstance().initialize(app,
                new App("Pic Stitch", "com.dordaren.picstitch", false, "US", "en"),
                new AnalyticsProvider() {
                    @Override
                    public void trackTrumpetEvent(@NonNull String event, @NonNull Bundle params) {
                        events.add(event);
                    }

                    @Override
                    public void trackTrumpetApiError(@NonNull String errorMessage) {
                        apiErrors.add(errorMessage);
                    }
                },
                new AdsProvider() {
                    @Override
                    public boolean isAdsEnabled() {
                        return false;
                    }

                    @NonNull
                    @Override
                    public View provideBannerAd(@NonNull Context context, @NonNull ViewGroup parent) {
                        // A plain empty view serves as the banner, and refreshAd and cleanUp do
                        // nothing.
                        return new View(context);
                    }

                    @Override
                    public void refreshAd(@NonNull View bannerAd) {
                    }

                    @Override
                    public boolean getShowAdsInExpandedScreen() {
                        return false;
                    }

                    @Override
                    public void ensureAdsConsent(@NonNull Function0<Unit> onConsentProvided) {
                        // Consent counts as given at once, because the callback runs
                        // synchronously.
                        onConsentProvided.invoke();
                    }

                    @Override
                    public void cleanUp() {
                    }

                    @NonNull
                    @Override
                    public String provideConsentJsForWebView() {
                        // No consent script is supplied to web views.
                        return "";
                    }
                });
    }

    /** Runs the main looper until the condition holds (background work posts back to it). */
    public static void waitFor(BooleanSupplier condition) {
        // The wait gives up after 10,000 ms, about ten seconds, and then throws an AssertionError.
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            // Idling first runs anything already posted, then the condition is checked; the sleep
            // between rounds gives background threads time to post more work.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt is rethrown unchecked, so callers need no throws clause.
                throw new RuntimeException(e);
            }
        }
        throw new AssertionError("timed out");
    }

    public void shutdown() {
        // Only an IOException from shutting down is swallowed, so tearDown still goes on.
        try {
            server.shutdown();
        } catch (IOException e) {
            // a background refresh may still hold a connection
        }
    }
}
