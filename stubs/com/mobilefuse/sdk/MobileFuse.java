// Stand-in for MobileFuse's SDK (ad service, not rebuilt): holds the privacy preferences.
package com.mobilefuse.sdk;

import com.mobilefuse.sdk.privacy.MobileFusePrivacyPreferences;

public class MobileFuse {
    private static MobileFusePrivacyPreferences privacyPreferences;

    public static void setPrivacyPreferences(MobileFusePrivacyPreferences preferences) {
        privacyPreferences = preferences;
    }
}
