/* Stand-in for the AppLovin MAX SDK (no served package): a plain local replacement. */
package com.applovin.mediation.adapter.listeners;

import android.view.View;

import com.applovin.mediation.adapter.MaxAdapterError;

public interface MaxAdViewAdapterListener {
    void onAdViewAdLoaded(View view);
    void onAdViewAdLoadFailed(MaxAdapterError error);
    void onAdViewAdDisplayed();
    void onAdViewAdClicked();
    void onAdViewAdExpanded();
    void onAdViewAdCollapsed();
}
