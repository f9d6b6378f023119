/* Stand-in for the AppNext SDK (no served package): a plain local replacement. */
package com.appnext.adunits.nativeads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.appnext.core.AppnextError;
import com.appnext.nexdk.callbacks.NativeAdCallback;
import com.appnext.nexdk.domain.model.AppnextNativeApp;

import java.util.ArrayList;
import java.util.List;

/** Native ad feed: serves the apps a test queued, or fails with its error. */
public class NativeAd {
    public static final List<AppnextNativeApp> nextApps = new ArrayList<>();
    public static String failNextLoad;
    public String placementId;
    public int maxResults;

    public void setPlacementId(String id) { placementId = id; }
    public void setMaxResults(int n) { maxResults = n; }

    public void loadAds(Activity activity, NativeAdCallback callback) {
        final String fail = failNextLoad;
        failNextLoad = null;
        final List<AppnextNativeApp> apps = new ArrayList<>(nextApps.subList(0, Math.min(maxResults, nextApps.size())));
        nextApps.clear();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fail != null) callback.onNativeAdsReceivedError(new AppnextError(fail));
            else callback.onNativeAdsReceivedSuccessful(apps);
        });
    }
}
