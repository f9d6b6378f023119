/* Stand-in for Huawei Ads (no served package): a plain local replacement. */
package com.huawei.hms.ads;

public final class BannerAdSize {
    public static final BannerAdSize BANNER_SIZE_320_50 = new BannerAdSize(320, 50);
    public static final BannerAdSize BANNER_SIZE_300_250 = new BannerAdSize(300, 250);
    public static final BannerAdSize BANNER_SIZE_728_90 = new BannerAdSize(728, 90);
    public final int width, height;
    private BannerAdSize(int w, int h) { width = w; height = h; }
}
