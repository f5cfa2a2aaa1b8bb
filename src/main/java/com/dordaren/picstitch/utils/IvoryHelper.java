package com.dordaren.picstitch.utils;

import com.torverel.ivorysdk.core.Ivory_Java;

/**
 * The app's consent checks, answered by the Ivory SDK's consents.
 */
public class IvoryHelper {

    /** Whether the user allows performance tracking (crash reports). */
    public static boolean hasPerformanceConsent() {
        return Ivory_Java.Instance.Consents.GetUserConsentStatus(Ivory_Java.ConsentCategory.Performance)
                == Ivory_Java.ConsentStatus.ConsentGiven;
    }

    /**
     * Runs onConsentReady once the user's ads (targeting) consent is settled: at once when it is,
     * else when the user makes that choice.
     */
    public static void checkConsent(final Runnable onConsentReady) {
        Ivory_Java.ConsentsModule consents = Ivory_Java.Instance.Consents;
        if (consents.GetUserConsentStatus(Ivory_Java.ConsentCategory.Targeting) != Ivory_Java.ConsentStatus.NotSet) {
            onConsentReady.run();
            return;
        }
        Ivory_Java.Instance.Events.SystemAddRemovableListener(Ivory_Java.SystemEvents.CONSENTS_SdkConsentChanged,
                (eventName, eventData) -> {
                    if (!Ivory_Java.ConsentCategory.Targeting.name().equals(eventData)) return false;
                    onConsentReady.run();
                    return true;
                });
    }
}
