/* Stand-in for Huawei Ads (no served package): a plain local replacement. */
package com.huawei.hms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class HwAds {
    public static int initCount;
    /** Set by a test: the error code the next ad load fails with. */
    public static Integer failNextLoad;

    public static void init(Context context) { initCount++; }
    public static String getSDKVersion() { return "3.4.0"; }

    /** Posts a load result to the main looper: null on success, else the code set by a test. */
    public static void postLoad(LoadResult result) {
        final Integer fail = failNextLoad;
        failNextLoad = null;
        new Handler(Looper.getMainLooper()).post(() -> result.done(fail));
    }

    public interface LoadResult { void done(Integer errorCode); }
}
