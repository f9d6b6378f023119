/* Stand-in for Huawei Ads (no served package): a plain local replacement. */
package com.huawei.hms.ads;

import android.app.Activity;
import android.content.Context;

public class InterstitialAd {
    private String adId;
    private AdListener listener;
    private boolean loaded;
    public InterstitialAd(Context context) {}
    public void setAdId(String id) { adId = id; }
    public String getAdId() { return adId; }
    public void setAdListener(AdListener l) { listener = l; }
    public boolean isLoaded() { return loaded; }
    public void loadAd(AdParam p) {
        HwAds.postLoad(code -> {
            if (code != null) { listener.onAdFailed(code); return; }
            loaded = true;
            listener.onAdLoaded();
        });
    }
    /**
     * Only onAdOpened fires; unlike Huawei Ads, no onAdClosed ever follows.
     */
    public void show(Activity activity) {
        loaded = false;
        listener.onAdOpened();
    }
}
