/* Stand-in for SafeDK's logger (no served package): logs. */
package com.safedk.android.utils;

import android.util.Log;

public final class Logger {
    public static void d(String message) { Log.d("SafeDK", message); }
}
