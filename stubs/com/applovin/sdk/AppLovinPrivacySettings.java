/* Stand-in for the AppLovin MAX SDK (no served package): a plain local replacement. */
package com.applovin.sdk;

public final class AppLovinPrivacySettings {
    private static Boolean hasUserConsent, doNotSell;
    public static void setHasUserConsent(boolean v) { hasUserConsent = v; }
    public static void setDoNotSell(boolean v) { doNotSell = v; }
    public static Boolean hasUserConsent() { return hasUserConsent; }
    public static Boolean isDoNotSell() { return doNotSell; }
}
