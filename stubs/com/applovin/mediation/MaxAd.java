// Stand-in for AppLovin MAX's loaded ad (ad service, not rebuilt): the placeholder ads of the
// stand-in come from no network and earned nothing.
package com.applovin.mediation;

public class MaxAd {
    private final String adUnitId;
    private final MaxAdFormat format;

    public MaxAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public double getRevenue() { return 0; }
    public String getAdUnitId() { return adUnitId; }
    public MaxAdFormat getFormat() { return format; }
    public String getNetworkName() { return null; }
    public String getNetworkPlacement() { return null; }
    public String getPlacement() { return null; }
}
