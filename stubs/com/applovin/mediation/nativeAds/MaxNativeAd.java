/* Stand-in for the AppLovin MAX SDK (no served package): a plain local replacement. */
package com.applovin.mediation.nativeAds;

import android.graphics.drawable.Drawable;

public class MaxNativeAd {
    public static class MaxNativeAdImage {
        public final Drawable drawable;
        public MaxNativeAdImage(Drawable drawable) { this.drawable = drawable; }
    }
}
