/*
 * Calls the AppsFlyer bridge helper's entry points by name through NativeBridge.Call. A
 * NativeBridge listener records the callback names that are sent back to the native side. setUp
 * runs the app's start-up and creates an activity before it registers the listener. tearDown
 * removes the listener so later tests do not receive its calls. Logged AppsFlyer events are read
 * back from Robolectric's ShadowLog under the AppsFlyer tag.
 */
package com.torverel.ivorysdk.appsflyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dordaren.reusable.remoteconfig.RemoteConfig;
import com.torverel.ivorysdk.core.Ivory_Java;
import com.torverel.ivorysdk.core.NativeBridge;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The Ivory core's native side drives the AppsFlyer bridge, on the AppsFlyer stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AppsFlyerModuleBridgeHelperTest {
    /**
     * Callback names in arrival order; tests compare the whole list.
     */
    private final List<String> callbacks = new ArrayList<>();
    private final NativeBridge.Listener listener = (module, callback, args) -> {
        callbacks.add(callback);
        System.out.println("native side <- " + callback);
    };
    private final AppsFlyerModuleBridgeHelper appsFlyer = new AppsFlyerModuleBridgeHelper();

    @Before
    public void setUp() {
        RemoteConfig.init(); // the app's start-up, which starts the Ivory core
        Robolectric.buildActivity(Activity.class).setup();
        NativeBridge.AddListener(listener);
    }

    @After
    public void tearDown() {
        NativeBridge.RemoveListener(listener);
    }

    private String events() {
        StringBuilder text = new StringBuilder();
        // Joins every message logged under the AppsFlyer tag, one per line, so a test can search
        // them as one string and print them all when an assertion fails.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppsFlyer")) text.append(item.msg).append('\n');
        return text.toString();
    }

    private void start() {
        // Success is the boolean return value, and the main looper is idled before the callback
        // list is checked.
        assertTrue((Boolean) NativeBridge.Call(appsFlyer, "Analytics_Initialize", "dev-key"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("OnInitializedNative"), callbacks);
    }

    @Test
    public void eventIsLogged() {
        start();
        NativeBridge.Call(appsFlyer, "LogEvent", "af_purchase", "{\"af_revenue\":2}");
        // The event's JSON parameters are logged as a map, so {"af_revenue":2} shows up as
        // {af_revenue=2}.
        assertTrue(events(), events().contains("logEvent af_purchase {af_revenue=2}"));
    }

    @Test
    public void initializeFailsWithoutPerformanceConsent() {
        // Performance consent is denied before initializing. Initialize then returns false and
        // sends only OnInitializeFailedNative, which is already recorded without idling the
        // looper.
        Ivory_Java.Instance.Consents.SetUserConsentStatus(Ivory_Java.ConsentCategory.Performance, Ivory_Java.ConsentStatus.ConsentDenied);
        assertFalse((Boolean) NativeBridge.Call(appsFlyer, "Analytics_Initialize", "dev-key"));
        assertEquals(List.of("OnInitializeFailedNative"), callbacks);
    }
}
