// Stand-in for Amazon Publisher Services' slot size (ad service, not rebuilt).
package com.amazon.device.ads;

public class DTBAdSize {
    final int width;
    final int height;
    final String slotUUID;

    public DTBAdSize(int width, int height, String slotUUID) {
        this.width = width;
        this.height = height;
        this.slotUUID = slotUUID;
    }

    /** A full-screen slot: display, or video when asked. */
    public static DTBAdSize interstitial(String slotUUID, boolean video) {
        return new DTBAdSize(video ? 320 : 0, video ? 480 : 0, slotUUID);
    }
}
