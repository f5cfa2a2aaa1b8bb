/*
 * Calls RemoteConfig.init once and checks, without waiting, that its callback has already run and
 * that several getters return expected values, some read from configuration and some from the
 * code's defaults.
 */
package com.dordaren.reusable.remoteconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {

    @Test
    public void initAppliesTheConfigFileThatTheManifestNames() {
        // A one-element array lets the lambda set a flag, since lambdas capture only effectively
        // final locals; checking it at once requires init to call back before returning.
        boolean[] notified = {false};
        RemoteConfig.init(() -> notified[0] = true);

        assertTrue(notified[0]);
        assertTrue(RemoteConfig.isInitialized());
        assertEquals(5, RemoteConfig.emailCollectionAppSessionsFrequency());
        assertEquals("https://publisher.example/faq", RemoteConfig.getFaqUrl());
        assertTrue(RemoteConfig.showTrumpetIconOnHomeScreen());
        // Absent from the file: the code's own default.
        assertTrue(RemoteConfig.paywallNewConfig().contains("first_time_monthly_pro"));
        assertFalse(RemoteConfig.discountOfferEnabled());
    }
}
