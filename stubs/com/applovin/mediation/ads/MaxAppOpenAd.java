/* Stand-in for the AppLovin MAX SDK (no served package): a plain local replacement. */
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

/** An app-open ad: loads a placeholder ad, shows it when asked. */
public class MaxAppOpenAd {
    /** Set by a test: how many of the next loads fail. */
    public static int failNextLoads;
    public static int loadCount, showCount;
    public final String adUnitId;
    private MaxAdListener listener;
    private boolean ready;

    public MaxAppOpenAd(String adUnitId) { this.adUnitId = adUnitId; }

    public void setListener(MaxAdListener l) { listener = l; }
    public boolean isReady() { return ready; }

    public void loadAd() {
        loadCount++;
        final boolean fail = failNextLoads > 0;
        if (fail) failNextLoads--;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            if (fail) { listener.onAdLoadFailed(adUnitId, new MaxError(204, "No fill")); return; }
            ready = true;
            listener.onAdLoaded(new MaxAd(adUnitId));
        });
    }

    /** Releases the ad: no more callbacks, nothing left to show. */
    public void destroy() { listener = null; ready = false; }

    public void showAd() {
        if (!ready || listener == null) return;
        ready = false;
        showCount++;
        listener.onAdDisplayed(new MaxAd(adUnitId));
    }
}
