/* Stand-in for the TradPlus SDK (no served package): stores what it is told. */
package com.tradplus.ads.open;

import android.content.Context;

public final class TradPlusSdk {
    public static Boolean ageRestricted, ccpaDoNotSell;
    public static Integer gdprDataCollection;
    public static void setCOPPAIsAgeRestrictedUser(Context c, boolean v) { ageRestricted = v; }
    public static void setGDPRDataCollection(Context c, int v) { gdprDataCollection = v; }
    public static void setCCPADoNotSell(Context c, boolean v) { ccpaDoNotSell = v; }
}
