// Stand-in for the MoPub SDK's interstitial (an ad service, not rebuilt): it never has an ad, so
// the export dialog goes straight to the export.
package com.mopub.mobileads;

import android.app.Activity;

public class MoPubInterstitial {

    public MoPubInterstitial(Activity activity, String adUnitId) {
    }

    public void load() {
    }

    public boolean isReady() {
        return false;
    }

    public boolean show() {
        return false;
    }

    public void destroy() {
    }
}
