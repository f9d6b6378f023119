/* Stand-in for the AppLovin MAX SDK (no served package): a plain local replacement. */
package com.applovin.mediation.adapter;

import android.app.Activity;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.adapter.listeners.*;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;

public interface MaxRewardedAdapter extends MaxAdapter {
    void loadRewardedAd(MaxAdapterResponseParameters p, Activity a, MaxRewardedAdapterListener l); void showRewardedAd(MaxAdapterResponseParameters p, Activity a, MaxRewardedAdapterListener l);
}
