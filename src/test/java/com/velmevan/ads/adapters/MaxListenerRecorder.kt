/*
 * Implements all four MAX adapter listener interfaces (ad view, interstitial, rewarded, native) in
 * one object, so a test can hand it to an adapter and then assert on the ordered event log. Each
 * callback appends one string to events. Loads in every format record "loaded", load failures
 * record "failed <code>" and display failures record "display failed <code>", so the log does not
 * show which format reported. Callbacks that carry a payload also keep the latest view, reward or
 * native ad in a field for the test to inspect.
 */
package com.velmevan.ads.adapters

import android.os.Bundle
import android.view.View
import com.applovin.mediation.MaxReward
import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener
import com.applovin.mediation.adapter.listeners.MaxNativeAdAdapterListener
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener
import com.applovin.mediation.nativeAds.MaxNativeAd

/** Plays MAX's side of the adapter listeners: writes down every report, errors by their code. */
class MaxListenerRecorder : MaxAdViewAdapterListener, MaxInterstitialAdapterListener,
    MaxRewardedAdapterListener, MaxNativeAdAdapterListener {
    /**
     * Ordered log of callbacks, oldest first; a load failure with error code 3 appears as "failed
     * 3".
     */
    val events = mutableListOf<String>()
    /**
     * Set only by onAdViewAdLoaded; a later load overwrites it, and a load failure leaves the
     * previous value in place.
     */
    var view: View? = null
    /**
     * Set by onUserRewarded alongside the "rewarded" event.
     */
    var reward: MaxReward? = null
    /**
     * Set by onNativeAdLoaded; the extraInfo bundle is not kept.
     */
    var nativeAd: MaxNativeAd? = null

    override fun onAdViewAdLoaded(view: View) { this.view = view; events += "loaded" }
    override fun onAdViewAdLoadFailed(error: MaxAdapterError) { events += "failed ${error.code}" }
    override fun onAdViewAdDisplayed() { events += "displayed" }
    override fun onAdViewAdClicked() { events += "clicked" }
    override fun onAdViewAdExpanded() { events += "expanded" }
    override fun onAdViewAdCollapsed() { events += "collapsed" }
    override fun onInterstitialAdLoaded() { events += "loaded" }
    override fun onInterstitialAdLoadFailed(error: MaxAdapterError) { events += "failed ${error.code}" }
    override fun onInterstitialAdDisplayed() { events += "displayed" }
    /**
     * Kept distinct from load failures, so a test can tell a failed show from a failed load that
     * has the same code.
     */
    override fun onInterstitialAdDisplayFailed(error: MaxAdapterError) { events += "display failed ${error.code}" }
    override fun onInterstitialAdHidden() { events += "hidden" }
    override fun onRewardedAdLoaded() { events += "loaded" }
    override fun onRewardedAdLoadFailed(error: MaxAdapterError) { events += "failed ${error.code}" }
    override fun onRewardedAdDisplayed() { events += "displayed" }
    override fun onRewardedAdDisplayFailed(error: MaxAdapterError) { events += "display failed ${error.code}" }
    override fun onRewardedAdHidden() { events += "hidden" }
    override fun onUserRewarded(reward: MaxReward) { this.reward = reward; events += "rewarded" }
    override fun onNativeAdLoaded(ad: MaxNativeAd, extraInfo: Bundle?) { nativeAd = ad; events += "loaded" }
    override fun onNativeAdLoadFailed(error: MaxAdapterError) { events += "failed ${error.code}" }
}
