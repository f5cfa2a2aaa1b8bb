package com.dordaren.picstitch.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import com.torverel.ivorysdk.core.Ivory_Java;
import com.torverel.ivorysdk.core.Ivory_Java.ConsentCategory;
import com.torverel.ivorysdk.core.Ivory_Java.ConsentStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IvoryHelperTest {

    @Test
    public void adsWaitUntilTheUserHasChosenWhereConsentMustBeAskedFirst() {
        Application app = RuntimeEnvironment.getApplication();
        Bundle meta = new Bundle();
        meta.putString(Ivory_Java.ConsentsModule.UI_TYPE_SETTING, "GDPR");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        Ivory_Java.ConsentsModule consents = Ivory_Java.Instance.Consents;
        final int[] runs = {0};

        IvoryHelper.checkConsent(() -> runs[0]++);
        assertEquals(0, runs[0]);
        assertFalse(IvoryHelper.hasPerformanceConsent());

        consents.SetUserConsentStatus(ConsentCategory.Performance, ConsentStatus.ConsentGiven);
        assertEquals(0, runs[0]);
        assertTrue(IvoryHelper.hasPerformanceConsent());

        consents.SetUserConsentStatus(ConsentCategory.Targeting, ConsentStatus.ConsentDenied);
        assertEquals(1, runs[0]);
        consents.SetUserConsentStatus(ConsentCategory.Targeting, ConsentStatus.ConsentGiven);
        assertEquals(1, runs[0]);

        // Once chosen, later checks go ahead at once.
        IvoryHelper.checkConsent(() -> runs[0]++);
        assertEquals(2, runs[0]);
    }
}
