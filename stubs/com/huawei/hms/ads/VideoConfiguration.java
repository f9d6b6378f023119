/* Stand-in for Huawei Ads (no served package): a plain local replacement. */
package com.huawei.hms.ads;

public class VideoConfiguration {
    public final boolean startMuted;
    private VideoConfiguration(boolean m) { startMuted = m; }
    public static class Builder {
        private boolean muted;
        public Builder setStartMuted(boolean m) { muted = m; return this; }
        public VideoConfiguration build() { return new VideoConfiguration(muted); }
    }
}
