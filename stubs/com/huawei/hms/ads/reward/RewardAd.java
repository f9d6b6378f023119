/* Stand-in for Huawei Ads (no served package): a plain local replacement. */
package com.huawei.hms.ads.reward;

import android.app.Activity;
import android.content.Context;

import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.HwAds;

public class RewardAd {
    /** The reward a shown ad grants; a test may change it. */
    public static Reward nextReward = new Reward("coins", 10);
    public final String adId;
    private boolean loaded;
    public RewardAd(Context context, String adId) { this.adId = adId; }
    public boolean isLoaded() { return loaded; }
    public void loadAd(AdParam p, RewardAdLoadListener l) {
        HwAds.postLoad(code -> {
            if (code != null) { l.onRewardAdFailedToLoad(code); return; }
            loaded = true;
            l.onRewardedLoaded();
        });
    }
    public void show(Activity activity, RewardAdStatusListener l) {
        loaded = false;
        l.onRewardAdOpened();
        l.onRewarded(nextReward);
        l.onRewardAdClosed();
    }
}
