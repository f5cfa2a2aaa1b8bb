// Stand-in for the Vungle publisher SDK (an ad service, not rebuilt): no video ad is ever
// playable, and the lifecycle calls do nothing.
package com.vungle.publisher;

public class VunglePub {

    private static final VunglePub instance = new VunglePub();

    public static VunglePub getInstance() {
        return instance;
    }

    public boolean isAdPlayable() {
        return false;
    }

    public void onPause() {
    }

    public void onResume() {
    }
}
