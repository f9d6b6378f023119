/* Stand-in for the AppNext SDK (no served package): a plain local replacement. */
package com.appnext.nexdk.callbacks;

import com.appnext.core.AppnextError;
import com.appnext.nexdk.domain.model.AppnextNativeApp;

import java.util.List;

public interface NativeAdCallback {
    void onNativeAdsReceivedError(AppnextError error);
    void onNativeAdsReceivedSuccessful(List<AppnextNativeApp> ads);
}
