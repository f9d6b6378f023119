/*
 * Loads and shows one AppLovin MAX app-open ad, gated by premium status, SDK initialization and
 * the shared full-screen flags in AdsManager. Requests go through loadAd, which creates the
 * MaxAppOpenAd lazily and asks it to load. The listener reports results back and requests the next
 * ad after a hide or a display failure. The atomic flags isLoadingAd and isShowingAd stop load and
 * show requests from overlapping, and retryAttempt allows one delayed retry after a failed load.
 * onAppForegrounded is the entry point for showing, and destroy resets all state.
 */
package com.velmevan.ads

import android.app.Activity
import android.util.Log

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAppOpenAd

import java.util.concurrent.atomic.AtomicBoolean

import kotlin.jvm.JvmStatic

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object AppOpenAds {

    private const val TAG = "AppOpenAds"
    /**
     * Both scopes use a SupervisorJob, so a failed child does not cancel the scope or later
     * launches.
     */
    private val mainScope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    private val ioScope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    private var maxAppOpenAd: MaxAppOpenAd? = null
    private val isLoadingAd = AtomicBoolean(false)

    private val isShowingAd = AtomicBoolean(false)
    /**
     * Stays 0 or 1, because it is raised only while below 1; a successful load or destroy sets it
     * back to 0.
     */
    private var retryAttempt: Int = 0



    @JvmStatic
    fun destroy() {
        // The listener is detached before the instance is destroyed. Both flags, the retry count
        // and the shared full-screen flag are then reset.
        maxAppOpenAd?.setListener(null)
        maxAppOpenAd?.destroy()
        maxAppOpenAd = null
        isShowingAd.set(false)
        isLoadingAd.set(false)
        retryAttempt = 0
        AdsManager.isFullScreenAdShowing.set(false)
        Log.d(TAG, "AppOpen ad system reset.")
    }

    @JvmStatic
    fun isAdReady(): Boolean = maxAppOpenAd?.isReady == true

    private fun loadAd(activity: Activity) {
        if (AdsManager.isUserPremium(activity)) {
            Log.d(TAG, "User is Premium. AppOpen blocked.")
            return
        }
        if (AdsManager.isSdkInitialized) {
            // When an ad is already loaded, no request is made; a set isShowingAd and the shared
            // full-screen flag are cleared, and the loading flag is released.
            if (isAdReady()) {
                if (isShowingAd.get()) {  isShowingAd.set(false)
                    AdsManager.isFullScreenAdShowing.set(false) }
                isLoadingAd.set(false)
                return
            }

            // getAndSet claims the loading slot atomically, so a second caller sees true and
            // returns. Each later early return must clear it again, as the activity and unit-id
            // checks do.
            if (isShowingAd.get() || isLoadingAd.getAndSet(true)) {  return }
            // Safety check for activity finishing
            if (activity.isFinishing) { isLoadingAd.set(false); return }


            val unitId = AdsManager.appOpenAdUnitId
            if (unitId.isNullOrEmpty()) {
                Log.e(TAG, "ApplovinAppOpen Ad Unit ID is missing.")
                isLoadingAd.set(false); return
            }


            // The instance is reused across loads and is recreated only after destroy or a second
            // failed load sets it to null.
            if (maxAppOpenAd == null) {
                maxAppOpenAd = MaxAppOpenAd(unitId).apply { setListener(adListener) }
            }

            maxAppOpenAd?.loadAd()
            Log.d(TAG, "Requesting a new ApplovinAppOpen ad...")
        }
    }

    @JvmStatic
    fun loadAdIfNecessary(activity: Activity) {
        // Quick pre-check only; loadAd repeats the checks and claims the flag atomically.
        if (!isLoadingAd.get() && !isAdReady()) {
            loadAd(activity)
        }
    }

    @JvmStatic
    fun onAppForegrounded() {
        AdsManager.currentActivity?.let { activity ->
            if (!activity.isFinishing) {
                showAdIfReady(activity)
            }
        }
    }

    private fun showAdIfReady(activity: Activity) {

        if (isAdReady()) {
            isShowingAd.set(false)
        }

        // Checked before the readiness test, so while another full-screen ad or the global lock is
        // active, not even a load is started.
        if (AdsManager.globalAdLock || AdsManager.isFullScreenAdShowing.get()) {
            Log.w(TAG, "App Open Blocked: Ad is in progress (Hard Lock Active).")
            return
        }
        if (isShowingAd.get()) {
            return
        }
        if (!isAdReady()) {
            Log.d(TAG, "Ad not ready. Triggering a new load.")
            loadAd(activity)
            return
        }


        // compareAndSet lets only one caller reach showAd; onAdDisplayed later sets the shared
        // full-screen flag.
        if (isShowingAd.compareAndSet(false, true)) {
            maxAppOpenAd?.showAd()
        }
    }

    private val adListener = object : MaxAdListener {
        override fun onAdLoaded(ad: MaxAd) {
            isLoadingAd.set(false)
            retryAttempt = 0
            Log.i(TAG, "AppOpen ad loaded successfully.")
        }

        override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
            isLoadingAd.set(false)
            Log.w(TAG, "Ad load failed: ${error.message}")
            // Retry once after a short delay
             if (retryAttempt < 1) {
            retryAttempt++
            Log.d(TAG, "Retrying AppOpen load once in 2s... (Attempt: $retryAttempt)")
            ioScope.launch {
                delay(2000L)
                mainScope.launch {
                    AdsManager.currentActivity?.let { loadAd(it) }
                }
            }
            } else {
                maxAppOpenAd?.destroy()
                maxAppOpenAd = null // Clear to force a full reload next time
                Log.d(TAG, "Max retry reached. Stopping further attempts.")
            }
        }

        override fun onAdDisplayed(ad: MaxAd) {
            AdsManager.isFullScreenAdShowing.set(true)
            isShowingAd.set(true)
            Log.d(TAG, "AppOpen ad displayed.")
        }

        override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
            AdsManager.isFullScreenAdShowing.set(false)
            isShowingAd.set(false)
            Log.e(TAG, "AppOpen ad display failed: ${error.message}")
            isLoadingAd.set(false)
            AdsManager.currentActivity?.let { loadAd(it) }
        }

        override fun onAdHidden(ad: MaxAd) {
            AdsManager.isFullScreenAdShowing.set(false)
            AdsManager.adJustClosed.set(true)
            isShowingAd.set(false)
            Log.d(TAG, "AppOpen ad hidden.")
            isLoadingAd.set(false)
            // The loading flag is cleared first so that loadAd can claim it and preload the next
            // ad for the current activity.
            AdsManager.currentActivity?.let { loadAd(it) }
        }

        override fun onAdClicked(ad: MaxAd) { Log.d(TAG, "AppOpen ad clicked.") }
    }
}
