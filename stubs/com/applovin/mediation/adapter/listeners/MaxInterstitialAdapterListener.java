/* Stand-in for the AppLovin MAX SDK (no served package): a plain local replacement. */
package com.applovin.mediation.adapter.listeners;

import com.applovin.mediation.adapter.MaxAdapterError;

public interface MaxInterstitialAdapterListener {
    void onInterstitialAdLoaded();
    void onInterstitialAdLoadFailed(MaxAdapterError error);
    void onInterstitialAdDisplayed();
    void onInterstitialAdDisplayFailed(MaxAdapterError error);
    void onInterstitialAdHidden();
}
