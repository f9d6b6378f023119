/* Stand-in for the AppLovin MAX SDK (no served package): a plain local replacement. */
package com.applovin.mediation.adapter;

import android.app.Activity;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.adapter.listeners.*;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;

public interface MaxNativeAdAdapter extends MaxAdapter {
    void loadNativeAd(MaxAdapterResponseParameters p, Activity a, MaxNativeAdAdapterListener l);
}
