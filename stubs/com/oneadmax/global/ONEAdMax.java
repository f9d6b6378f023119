/* Stand-in for the ONEAdMax SDK (no served package): stores what it is told. */
package com.oneadmax.global;

import android.content.Context;

public final class ONEAdMax {
    public static Boolean gdprConsentAvailable, childDirected;
    public static void gdprConsentAvailable(boolean v) { gdprConsentAvailable = v; }
    public static void tagForChildDirectedTreatment(Context context, boolean v) { childDirected = v; }
}
