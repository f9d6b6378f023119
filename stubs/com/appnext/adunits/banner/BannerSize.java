/* Stand-in for the AppNext SDK (no served package): a plain local replacement. */
package com.appnext.adunits.banner;

public enum BannerSize { SMALL_BANNER, LARGE_BANNER, MEDIUM_RECTANGLE }
