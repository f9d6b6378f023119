/* Stand-in for the AppLovin MAX SDK (no served package): a plain local replacement. */
package com.applovin.mediation.adapter.listeners;

import com.applovin.mediation.adapter.MaxAdapterError;

public interface MaxNativeAdAdapterListener {
    void onNativeAdLoadFailed(MaxAdapterError error);
}
