/* Stand-in for the AppLovin MAX SDK (no served package): a plain local replacement. */
package com.applovin.mediation.adapter.parameters;

public class MaxAdapterResponseParameters {
    private final String placementId;
    public MaxAdapterResponseParameters(String placementId) { this.placementId = placementId; }
    public String getThirdPartyAdPlacementId() { return placementId; }
}
