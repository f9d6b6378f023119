/* Stand-in for Huawei Ads (no served package): a plain local replacement. */
package com.huawei.hms.ads.reward;

public class RewardAdStatusListener {
    public void onRewardAdOpened() {}
    public void onRewardAdClosed() {}
    public void onRewardAdFailedToShow(int errorCode) {}
    public void onRewarded(Reward reward) {}
}
