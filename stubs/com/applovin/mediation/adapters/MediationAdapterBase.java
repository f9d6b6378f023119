/* Stand-in for the AppLovin MAX SDK (no served package): a plain local replacement. */
package com.applovin.mediation.adapters;

import com.applovin.sdk.AppLovinSdk;

public abstract class MediationAdapterBase {
    protected final AppLovinSdk sdk;
    public MediationAdapterBase(AppLovinSdk sdk) { this.sdk = sdk; }
}
