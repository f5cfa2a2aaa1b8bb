// Stand-in for Amazon Publisher Services' bid request (ad service, not rebuilt): no bid server is
// reached, so every request fails, at once on the main thread.
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;

public class DTBAdRequest {
    private DTBAdSize size;

    public void setSizes(DTBAdSize size) {
        this.size = size;
    }

    public void loadAd(DTBAdCallback callback) {
        String reason = !AdRegistration.isInitialized() ? "Amazon Publisher Services is not registered"
                : size == null ? "No slot size" : "No bid server reachable";
        new Handler(Looper.getMainLooper()).post(() -> callback.onFailure(new AdError(reason)));
    }
}
