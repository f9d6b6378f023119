package com.velmevan.ads;

/**
 * Build values of the ads module.
 */
public final class BuildConfig {
    public static final String BANNER_AD_ID = "YOUR_BANNER_AD_UNIT_ID";

    private BuildConfig() {
    }
}
