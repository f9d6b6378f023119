/* Stand-in for Huawei Ads (no served package): a plain local replacement. */
package com.huawei.hms.ads.nativead;

import android.content.Context;

import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.HwAds;

public class NativeAdLoader {
    private final Builder builder;
    private NativeAdLoader(Builder b) { builder = b; }

    public void loadAd(AdParam p) {
        HwAds.postLoad(code -> {
            if (code != null) { if (builder.adListener != null) builder.adListener.onAdFailed(code); return; }
            builder.loadedListener.onNativeAdLoaded(new NativeAd());
            if (builder.adListener != null) builder.adListener.onAdLoaded();
        });
    }

    public static class Builder {
        NativeAd.NativeAdLoadedListener loadedListener;
        AdListener adListener;
        public NativeAdConfiguration options;
        /**
         * Context and ad id are ignored: every load yields the same placeholder native ad whatever
         * the slot or options.
         */
        public Builder(Context context, String adId) {}
        public Builder setNativeAdLoadedListener(NativeAd.NativeAdLoadedListener l) { loadedListener = l; return this; }
        public Builder setAdListener(AdListener l) { adListener = l; return this; }
        public Builder setNativeAdOptions(NativeAdConfiguration o) { options = o; return this; }
        public NativeAdLoader build() { return new NativeAdLoader(this); }
    }
}
