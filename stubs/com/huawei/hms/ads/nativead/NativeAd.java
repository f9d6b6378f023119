/* Stand-in for Huawei Ads (no served package): a plain local replacement. */
package com.huawei.hms.ads.nativead;

public class NativeAd {
    public interface NativeAdLoadedListener { void onNativeAdLoaded(NativeAd ad); }
    public boolean destroyed;
    public String getTitle() { return "Ad"; }
    public void destroy() { destroyed = true; }
}
