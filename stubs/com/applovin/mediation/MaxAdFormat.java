// Stand-in for AppLovin MAX's ad formats (ad service, not rebuilt).
package com.applovin.mediation;

public enum MaxAdFormat {
    BANNER("Banner"), MREC("MREC"), INTERSTITIAL("Interstitial"), REWARDED("Rewarded");

    private final String displayName;

    MaxAdFormat(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
