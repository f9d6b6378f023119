/* Stand-in for the AppLovin MAX SDK (no served package): a plain local replacement. */
package com.applovin.mediation.adapter.listeners;

import com.applovin.mediation.MaxReward;
import com.applovin.mediation.adapter.MaxAdapterError;

public interface MaxRewardedAdapterListener {
    void onRewardedAdLoaded();
    void onRewardedAdLoadFailed(MaxAdapterError error);
    void onRewardedAdDisplayed();
    void onRewardedAdDisplayFailed(MaxAdapterError error);
    void onRewardedAdHidden();
    void onUserRewarded(MaxReward reward);
}
