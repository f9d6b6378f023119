/* Stand-in for the AppLovin MAX SDK (no served package): a plain local replacement. */
package com.applovin.mediation.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxAdViewConfiguration;
import com.applovin.mediation.MaxError;

/** A banner: a FrameLayout that shows a plain placeholder ad once loaded. */
public class MaxAdView extends FrameLayout {
    /** Set by a test to make the next load fail. */
    public static boolean failNextLoad;
    public final String adUnitId;
    private MaxAdViewAdListener listener;
    private MaxAdViewConfiguration configuration;
    public boolean destroyed, autoRefreshStopped;

    public MaxAdView(String adUnitId, Context context) { super(context); this.adUnitId = adUnitId; }

    public void setAdViewConfiguration(MaxAdViewConfiguration c) { configuration = c; }
    public void setListener(MaxAdViewAdListener l) { listener = l; }
    public void stopAutoRefresh() { autoRefreshStopped = true; }
    public void destroy() { destroyed = true; listener = null; removeAllViews(); }

    /**
     * Unlike MAX, this stub never auto-refreshes and makes no network request: each call shows one
     * placeholder ad, failing only when a test set failNextLoad.
     */
    public void loadAd() {
        final boolean fail = failNextLoad;
        failNextLoad = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            if (fail) { listener.onAdLoadFailed(adUnitId, new MaxError(204, "No fill")); return; }
            TextView ad = new TextView(getContext());
            ad.setText("Ad");
            ad.setTextColor(Color.BLACK);
            ad.setBackgroundColor(Color.LTGRAY);
            removeAllViews();
            addView(ad);
            MaxAd maxAd = new MaxAd(adUnitId);
            listener.onAdLoaded(maxAd);
            listener.onAdDisplayed(maxAd);
        });
    }
}
