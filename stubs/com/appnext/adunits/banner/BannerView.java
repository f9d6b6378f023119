/* Stand-in for the AppNext SDK (no served package): a plain local replacement. */
package com.appnext.adunits.banner;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.appnext.core.AppnextError;
import com.appnext.nexdk.callbacks.AdCallbacks;

/** A banner that shows a plain placeholder ad. */
public class BannerView extends FrameLayout {
    /** Set by a test: the error message the next load fails with. */
    public static String failNextLoad;
    public String placementId;
    public BannerSize size;
    public boolean smartBanner;
    private AdCallbacks callbacks;
    private String packageName;

    public BannerView(Context context) { super(context); }
    public void setPlacementId(String id) { placementId = id; }
    public void setSize(BannerSize s) { size = s; }
    public void setSmartBanner(boolean b) { smartBanner = b; }

    /**
     * Makes no network request, unlike the AppNext SDK: the placeholder and every success
     * callback, impression included, are posted at once unless a test set failNextLoad.
     */
    public void load(Activity activity, AdCallbacks callbacks) {
        this.callbacks = callbacks;
        packageName = activity.getPackageName();
        final String fail = failNextLoad;
        failNextLoad = null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fail != null) { callbacks.onAdsLoadedError(new AppnextError(fail)); return; }
            TextView ad = new TextView(getContext());
            ad.setText("Ad");
            ad.setTextColor(Color.BLACK);
            ad.setBackgroundColor(Color.LTGRAY);
            addView(ad);
            callbacks.onAdsLoadedSuccessfully();
            callbacks.onViewLoadedSuccessfully();
            callbacks.onAdImpressionReceived(activity.getPackageName());
        });
    }

    @Override
    public boolean performClick() {
        super.performClick();
        if (callbacks != null) callbacks.onAdClicked(packageName);
        return true;
    }
}
