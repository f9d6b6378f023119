/* Stand-in for Huawei Ads (no served package): a plain local replacement. */
package com.huawei.hms.ads;

public class AdListener {
    public void onAdLoaded() {}
    public void onAdFailed(int errorCode) {}
    public void onAdOpened() {}
    public void onAdClosed() {}
    public void onAdLeave() {}
}
