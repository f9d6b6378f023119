/* Stand-in for the AppLovin MAX SDK (no served package): a plain local replacement. */
package com.applovin.mediation.nativeAds;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.applovin.mediation.MaxAdFormat;

/** A native ad as an adapter hands it to MAX: its format, title, icon and media view. */
public class MaxNativeAd {
    public final MaxAdFormat format;
    public final String title;
    public final MaxNativeAdImage icon;
    public final View mediaView;

    private MaxNativeAd(Builder b) { format = b.format; title = b.title; icon = b.icon; mediaView = b.mediaView; }

    public static class MaxNativeAdImage {
        public final Drawable drawable;
        public MaxNativeAdImage(Drawable drawable) { this.drawable = drawable; }
    }

    public static class Builder {
        private MaxAdFormat format;
        private String title;
        private MaxNativeAdImage icon;
        private View mediaView;
        public Builder setAdFormat(MaxAdFormat f) { format = f; return this; }
        public Builder setTitle(String t) { title = t; return this; }
        public Builder setIcon(MaxNativeAdImage i) { icon = i; return this; }
        public Builder setMediaView(View v) { mediaView = v; return this; }
        public MaxNativeAd build() { return new MaxNativeAd(this); }
    }
}
