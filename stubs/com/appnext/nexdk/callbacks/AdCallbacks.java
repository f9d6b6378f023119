/* Stand-in for the AppNext SDK (no served package): a plain local replacement. */
package com.appnext.nexdk.callbacks;

import com.appnext.core.AppnextError;

public interface AdCallbacks {
    void onAdsLoadedSuccessfully();
    void onViewLoadedSuccessfully();
    void onAdsLoadedError(AppnextError error);
    void onViewError(AppnextError error);
    void onAdImpressionReceived(String packageName);
    void onAdClicked(String packageName);
}
