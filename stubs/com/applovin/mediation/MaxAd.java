/* Stand-in for the AppLovin MAX SDK (no served package): a plain local replacement. */
package com.applovin.mediation;

public final class MaxAd {
    public final String adUnitId;
    public MaxAd(String adUnitId) { this.adUnitId = adUnitId; }
}
