/* Stand-in for Huawei Ads (no served package): a plain local replacement. */
package com.huawei.hms.ads.banner;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.BannerAdSize;
import com.huawei.hms.ads.HwAds;

public class BannerView extends FrameLayout {
    private String adId;
    private AdListener listener;
    public BannerAdSize size;
    public boolean destroyed;
    public BannerView(Context context) { super(context); }
    public void setAdId(String id) { adId = id; }
    public String getAdId() { return adId; }
    public void setBannerAdSize(BannerAdSize s) { size = s; }
    public void setAdListener(AdListener l) { listener = l; }
    public AdListener getAdListener() { return listener; }
    /**
     * Only sets a flag here: views and listener stay, so a load still pending calls back
     * afterwards.
     */
    public void destroy() { destroyed = true; }
    public void loadAd(AdParam p) {
        HwAds.postLoad(code -> {
            if (code != null) { listener.onAdFailed(code); return; }
            TextView ad = new TextView(getContext());
            ad.setText("Ad");
            addView(ad);
            listener.onAdLoaded();
        });
    }
}
