// Stand-in for MobileFuse's targeting data (ad service, not rebuilt): holds the LiveRamp envelope.
package com.mobilefuse.sdk;

public class MobileFuseTargetingData {
    private static String liveRampEnvelope;

    public static void setLiveRampEnvelope(String envelope) {
        liveRampEnvelope = envelope;
    }
}
