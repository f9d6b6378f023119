/* Stand-in for Huawei Ads (no served package): a plain local replacement. */
package com.huawei.hms.ads.reward;

public class RewardAdLoadListener {
    public void onRewardedLoaded() {}
    public void onRewardAdFailedToLoad(int errorCode) {}
}
