/* Stand-in for Huawei Ads (no served package): a plain local replacement. */
package com.huawei.hms.ads;

public class AdParam {
    public static class Builder { public AdParam build() { return new AdParam(); } }
}
