/* Stand-in for Huawei Ads (no served package): a plain local replacement. */
package com.huawei.hms.ads.nativead;

import com.huawei.hms.ads.VideoConfiguration;

public class NativeAdConfiguration {
    public final VideoConfiguration videoConfiguration;
    public final int choicesPosition;
    private NativeAdConfiguration(VideoConfiguration v, int c) { videoConfiguration = v; choicesPosition = c; }
    public static class Builder {
        private VideoConfiguration video; private int choices;
        public Builder setVideoConfiguration(VideoConfiguration v) { video = v; return this; }
        public Builder setChoicesPosition(int c) { choices = c; return this; }
        public NativeAdConfiguration build() { return new NativeAdConfiguration(video, choices); }
    }
}
