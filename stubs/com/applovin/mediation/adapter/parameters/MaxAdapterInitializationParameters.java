/* Stand-in for the AppLovin MAX SDK (no served package): a plain local replacement. */
package com.applovin.mediation.adapter.parameters;

public class MaxAdapterInitializationParameters {
    private final Boolean hasUserConsent;
    public MaxAdapterInitializationParameters(Boolean hasUserConsent) { this.hasUserConsent = hasUserConsent; }
    public Boolean hasUserConsent() { return hasUserConsent; }
}
