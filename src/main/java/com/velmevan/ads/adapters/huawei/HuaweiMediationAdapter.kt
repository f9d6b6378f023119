/*
 * Bridges AppLovin MAX mediation to the Huawei HMS Ads SDK for banner, interstitial, rewarded and
 * native ads. Every public load, show, initialize and destroy method posts its real work to the UI
 * thread through AppLovinSdkUtils.runOnUiThread, and the four load methods first reject a blank
 * placement id. On the UI thread a private run method builds the Huawei ad object and turns its
 * callbacks into the matching MAX listener calls. Created or loaded ad objects are kept in
 * instance fields so a later show call or onDestroy can reach them, while SDK initialization state
 * is shared by all instances through the companion object.
 */
package com.velmevan.ads.adapters.huawei

import android.app.Activity
import android.content.Context
import android.util.Log

import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxReward
import com.applovin.mediation.adapter.MaxAdViewAdapter
import com.applovin.mediation.adapter.MaxAdapter
import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.adapter.MaxInterstitialAdapter
import com.applovin.mediation.adapter.MaxNativeAdAdapter
import com.applovin.mediation.adapter.MaxRewardedAdapter
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener
import com.applovin.mediation.adapter.listeners.MaxNativeAdAdapterListener
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters
import com.applovin.mediation.adapters.MediationAdapterBase
import com.applovin.mediation.nativeAds.MaxNativeAd
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkUtils
import com.huawei.hms.ads.AdListener
import com.huawei.hms.ads.AdParam
import com.huawei.hms.ads.BannerAdSize
import com.huawei.hms.ads.HwAds
import com.huawei.hms.ads.InterstitialAd
import com.huawei.hms.ads.VideoConfiguration
import com.huawei.hms.ads.banner.BannerView
import com.huawei.hms.ads.nativead.NativeAd
import com.huawei.hms.ads.nativead.NativeAdConfiguration
import com.huawei.hms.ads.nativead.NativeAdLoader
import com.huawei.hms.ads.reward.Reward
import com.huawei.hms.ads.reward.RewardAd
import com.huawei.hms.ads.reward.RewardAdLoadListener
import com.huawei.hms.ads.reward.RewardAdStatusListener

/**
 * Each format field holds a single reference that the next load of that format overwrites, so one
 * instance tracks at most one ad per format.
 */
class HuaweiMediationAdapter(sdk: AppLovinSdk) : MediationAdapterBase(sdk),
    MaxAdViewAdapter,
    MaxInterstitialAdapter,
    MaxRewardedAdapter,
    MaxNativeAdAdapter {

    /**
     * Assigned only from the load listener's onAdLoaded, so it stays null until a load succeeds;
     * show still checks isLoaded.
     */
    private var interstitialAd: InterstitialAd? = null
    /**
     * Assigned when loading starts, before any result, so a non-null value alone does not mean the
     * ad is ready.
     */
    private var rewardedAd: RewardAd? = null
    /**
     * Created anew on each banner load; the same view is handed to MAX on load and destroyed in
     * onDestroy.
     */
    private var bannerView: BannerView? = null
    /**
     * Replaced in handleNativeAdLoaded, which destroys the previous ad first.
     */
    private var nativeAd: NativeAd? = null

    companion object {
        private const val TAG = "HuaweiMediationAdapter"
        /**
         * Shared by every adapter instance; volatile lets initialize read it without the lock for
         * its fast path, while the write happens under initLock.
         */
        @Volatile private var isSdkInitialized = false
        /**
         * Guards the check-then-init in runInitialize so concurrent callers cannot both run
         * HwAds.init.
         */
        private val initLock = Any()
    }

    override fun getSdkVersion(): String = HwAds.getSDKVersion()

    /**
     * Konversi error Huawei ke MaxAdapterError standar AppLovin.
     */
    private fun toMaxError(huaweiErrorCode: Int): MaxAdapterError =
        when (huaweiErrorCode) {
            // Codes 0 and 1 both become INTERNAL_ERROR, 2 becomes NO_CONNECTION and 3 becomes
            // NO_FILL; any other code is wrapped as is, so code 5 yields MaxAdapterError(5,
            // "Huawei Ad Error: 5").
            0 -> MaxAdapterError.INTERNAL_ERROR
            1 -> MaxAdapterError.INTERNAL_ERROR
            2 -> MaxAdapterError.NO_CONNECTION
            3 -> MaxAdapterError.NO_FILL
            else -> MaxAdapterError(huaweiErrorCode, "Huawei Ad Error: $huaweiErrorCode")
        }

    /**
     * Reports through the listener: success if the flag is already set or HwAds.init returns,
     * failure with the exception message if init throws.
     */
    private fun runInitialize(onCompletionListener: MaxAdapter.OnCompletionListener, appContext: Context) {
        synchronized(initLock) {
            // Rechecked under the lock because two initialize calls can both pass the unlocked
            // check before either posts; the second one then reports success without calling init
            // again.
            if (!isSdkInitialized) {
                try {
                    Log.d(TAG, "Initializing Huawei Ads SDK")
                    HwAds.init(appContext)
                    // Set only after init returns, so a failed init leaves the flag false and a
                    // later initialize tries again.
                    isSdkInitialized = true
                    Log.i(TAG, "Huawei Ads SDK initialized successfully.")
                    onCompletionListener.onCompletion(MaxAdapter.InitializationStatus.INITIALIZED_SUCCESS, null)
                } catch (e: Throwable) {
                    // If the throwable has no message, the string template inserts "null".
                    val errorMessage = "Huawei Ads SDK init failed: ${e.message}"
                    Log.e(TAG, errorMessage, e)
                    onCompletionListener.onCompletion(MaxAdapter.InitializationStatus.INITIALIZED_FAILURE, errorMessage)
                }
            } else {
                onCompletionListener.onCompletion(MaxAdapter.InitializationStatus.INITIALIZED_SUCCESS, null)
            }
        }
    }

    /**
     * Appends ".0" to whatever version string HwAds reports.
     */
    override fun getAdapterVersion(): String = "${HwAds.getSDKVersion()}.0"

    override fun initialize(
        parameters: MaxAdapterInitializationParameters,
        activity: Activity,
        onCompletionListener: MaxAdapter.OnCompletionListener
    ) {
        // On this fast path the listener is called on the caller's thread, whereas the posted path
        // calls it from the UI thread.
        if (isSdkInitialized) {
            onCompletionListener.onCompletion(MaxAdapter.InitializationStatus.INITIALIZED_SUCCESS, null)
            return
        }
        // Jalankan inisialisasi di UI thread
        val appContext = activity.applicationContext
        // HwAds.init receives the application context captured above, not the Activity, and runs
        // on the UI thread.
        AppLovinSdkUtils.runOnUiThread {
            runInitialize(onCompletionListener, appContext)
        }
    }

    /**
     * Cleanup is posted, so the fields can still be set right after this returns; banner and
     * native ads are destroyed, while interstitial and rewarded references are only dropped.
     */
    override fun onDestroy() {
        // Bersihkan semua instance iklan yang ada

        AppLovinSdkUtils.runOnUiThread {
            bannerView?.destroy()
            bannerView = null
            interstitialAd = null
            rewardedAd = null
            nativeAd?.destroy()
            nativeAd = null
        }
    }

    // =================================================================================================================
    // Banner Ads
    // =================================================================================================================

    override fun loadAdViewAd(parameters: MaxAdapterResponseParameters, adFormat: MaxAdFormat, activity: Activity, listener: MaxAdViewAdapterListener) {
        // A null, empty or whitespace-only placement id fails synchronously with
        // INVALID_CONFIGURATION before any UI-thread work; the other load methods repeat this
        // check.
        val placementId = parameters.thirdPartyAdPlacementId
        if (placementId.isNullOrBlank()) {
            listener.onAdViewAdLoadFailed(MaxAdapterError.INVALID_CONFIGURATION)
            return
        }
        AppLovinSdkUtils.runOnUiThread {
            runLoadAdViewAd(placementId, adFormat, activity, listener)
        }
    }

    private fun runLoadAdViewAd(placementId: String, adFormat: MaxAdFormat, activity: Activity, listener: MaxAdViewAdapterListener) {
        bannerView = BannerView(activity)
        bannerView?.adId = placementId
        // MREC maps to 300x250 and LEADER to 728x90; every other format, including BANNER, falls
        // back to 320x50.
        val bannerSize = when (adFormat) {
            MaxAdFormat.MREC -> BannerAdSize.BANNER_SIZE_300_250
            MaxAdFormat.LEADER -> BannerAdSize.BANNER_SIZE_728_90
            else -> BannerAdSize.BANNER_SIZE_320_50
        }
        bannerView?.setBannerAdSize(bannerSize)
        bannerView?.setAdListener(object : AdListener() {
            override fun onAdLoaded() {
                // The BannerView itself is the ad view given to MAX.
                listener.onAdViewAdLoaded(bannerView)
            }

            override fun onAdFailed(errorCode: Int) {

                // Load failures pass the Huawei code through toMaxError.
                listener.onAdViewAdLoadFailed(toMaxError(errorCode))
            }

            // Huawei close and leave-app events are reported to MAX as collapse and expand.
            override fun onAdClosed() {
                listener.onAdViewAdCollapsed()
            }

            override fun onAdLeave() {
                listener.onAdViewAdExpanded()
            }
        })
        // Loads with a default AdParam carrying no extra request settings.
        bannerView?.loadAd(AdParam.Builder().build())
    }

    // =================================================================================================================
    // Interstitial Ads
    // =================================================================================================================

    override fun loadInterstitialAd(parameters: MaxAdapterResponseParameters, activity: Activity, listener: MaxInterstitialAdapterListener) {
        val placementId = parameters.thirdPartyAdPlacementId
        if (placementId.isNullOrBlank()) {
            listener.onInterstitialAdLoadFailed(MaxAdapterError.INVALID_CONFIGURATION)
            return
        }
        AppLovinSdkUtils.runOnUiThread {
            runLoadInterstitialAd(activity, placementId, listener)
        }
    }

    private fun runLoadInterstitialAd(activity: Activity, placementId: String, listener: MaxInterstitialAdapterListener) {
        // Kept local until it loads, so a failed load leaves the previously stored interstitial
        // untouched.
        val ad = InterstitialAd(activity)
        ad.adId = placementId
        ad.setAdListener(object : AdListener() {

            override fun onAdLoaded() {
                // Stored before MAX is told it loaded, so a show call triggered by that callback
                // finds it.
                interstitialAd = ad
                listener.onInterstitialAdLoaded()
            }

            override fun onAdFailed(errorCode: Int) {
                listener.onInterstitialAdLoadFailed(toMaxError(errorCode))
            }



            // Huawei open and close events become MAX displayed and hidden.
            override fun onAdOpened() {
                listener.onInterstitialAdDisplayed()
            }

            override fun onAdClosed() {
                listener.onInterstitialAdHidden()
            }

            override fun onAdLeave() {
                // Pengguna meninggalkan app karena klik
            }
        })

        ad.loadAd(AdParam.Builder().build())
    }

    override fun showInterstitialAd(parameters: MaxAdapterResponseParameters, activity: Activity, listener: MaxInterstitialAdapterListener) {

        AppLovinSdkUtils.runOnUiThread {
            runShowInterstitialAd(activity, listener)
        }
    }

    private fun runShowInterstitialAd(activity: Activity, listener: MaxInterstitialAdapterListener) {
        // Showing needs both a stored ad and isLoaded; if either is missing, MAX gets AD_NOT_READY
        // as a display failure.
        if (interstitialAd != null && interstitialAd!!.isLoaded) {

            // Display callbacks then arrive through the AdListener attached during load.
            interstitialAd!!.show(activity)
        } else {
            // Panggil callback gagal tampil jika iklan belum siap
            listener.onInterstitialAdDisplayFailed(MaxAdapterError.AD_NOT_READY)
        }
    }

    // =================================================================================================================
    // Rewarded Ads
    // =================================================================================================================

    override fun loadRewardedAd(parameters: MaxAdapterResponseParameters, activity: Activity, listener: MaxRewardedAdapterListener) {
        val placementId = parameters.thirdPartyAdPlacementId
        if (placementId.isNullOrBlank()) {
            listener.onRewardedAdLoadFailed(MaxAdapterError.INVALID_CONFIGURATION)
            return
        }
        AppLovinSdkUtils.runOnUiThread {
            runLoadRewardedAd(activity, placementId, listener)
        }
    }

    private fun runLoadRewardedAd(activity: Activity, placementId: String, listener: MaxRewardedAdapterListener) {
        rewardedAd = RewardAd(activity, placementId)

        // This listener covers only the load result; display and reward events come from the
        // status listener passed at show time.
        val loadListener = object : RewardAdLoadListener() {
            override fun onRewardedLoaded() {
                listener.onRewardedAdLoaded()
            }

            override fun onRewardAdFailedToLoad(errorCode: Int) {
                listener.onRewardedAdLoadFailed(toMaxError(errorCode))
            }
        }
        rewardedAd?.loadAd(AdParam.Builder().build(), loadListener)
    }

    override fun showRewardedAd(parameters: MaxAdapterResponseParameters, activity: Activity, listener: MaxRewardedAdapterListener) {
        AppLovinSdkUtils.runOnUiThread {
            runShowRewardedAd(activity, listener)
        }
    }

    private fun runShowRewardedAd(activity: Activity, listener: MaxRewardedAdapterListener) {
        // Uses the same gate as interstitials: a missing or not-yet-loaded ad reports
        // AD_NOT_READY.
        if (rewardedAd != null && rewardedAd!!.isLoaded) {


            // Berikan Activity sebagai argumen pertama.
            rewardedAd!!.show(activity, object : RewardAdStatusListener() {

                override fun onRewardAdOpened() {
                    listener.onRewardedAdDisplayed()
                }

                override fun onRewardAdClosed() {
                    listener.onRewardedAdHidden()
                }

                // Show failures go through the same code mapping as load failures.
                override fun onRewardAdFailedToShow(errorCode: Int) {
                    listener.onRewardedAdDisplayFailed(toMaxError(errorCode))
                }

                override fun onRewarded(reward: Reward?) {
                    // A null reward produces no onUserRewarded call; a reward with amount 10 and
                    // name "coins" becomes MaxReward.create(10, "coins").
                    if (reward != null) {
                        listener.onUserRewarded(MaxReward.create(reward.amount, reward.name))
                    }
                }
            })
        } else {
            // Panggil callback gagal tampil jika iklan belum siap
            listener.onRewardedAdDisplayFailed(MaxAdapterError.AD_NOT_READY)
        }
    }

    // =================================================================================================================
    // Native Ads
    // =================================================================================================================

    override fun loadNativeAd(parameters: MaxAdapterResponseParameters, activity: Activity, listener: MaxNativeAdAdapterListener) {
        val placementId = parameters.thirdPartyAdPlacementId
        if (placementId.isNullOrBlank()) {
            listener.onNativeAdLoadFailed(MaxAdapterError.INVALID_CONFIGURATION)
            return
        }
        AppLovinSdkUtils.runOnUiThread {
            runLoadNativeAd(activity, placementId, listener)
        }
    }

    private fun runLoadNativeAd(activity: Activity, placementId: String, listener: MaxNativeAdAdapterListener) {
        // The loader is tied to the Activity and placement id, and its listeners and options are
        // set before build.
        val builder = NativeAdLoader.Builder(activity, placementId)
        // Loaded native ads go to handleNativeAdLoaded, which stores them, and then to MAX.
        builder.setNativeAdLoadedListener { nativeAd ->
            // Tangani iklan native berhasil dimuat
            handleNativeAdLoaded(nativeAd)
            // The MaxNativeAd given to MAX carries the NATIVE format and the Huawei title only,
            // with a null Bundle as the second argument.
            listener.onNativeAdLoaded(MaxNativeAd.Builder().setAdFormat(MaxAdFormat.NATIVE).setTitle(nativeAd.title).build(), null)
        }
        // Only load failure is handled here, mapped through toMaxError.
        builder.setAdListener(object : AdListener() {
            override fun onAdFailed(errorCode: Int) {
                listener.onNativeAdLoadFailed(toMaxError(errorCode))
            }

        })
        // Optional: configure native ad options
        val videoConfiguration =
            VideoConfiguration.Builder()
                .setStartMuted(true)
                .build()

        // Video assets start muted, and the choices position is set to the value 1 through the
        // builder.
        val options =
            NativeAdConfiguration.Builder()
                .setVideoConfiguration(videoConfiguration)
                .setChoicesPosition(1)
                .build()
        builder.setNativeAdOptions(options)
        // The built loader is not stored; the loaded ad reaches the adapter only through the
        // listener set above.
        builder.build().loadAd(AdParam.Builder().build())
    }

    /**
     * Runs before MAX is notified, so the field already holds the newest ad when onNativeAdLoaded
     * fires.
     */
    private fun handleNativeAdLoaded(nativeAd: NativeAd) {
        Log.i(TAG, "Huawei Native Ad loaded.")
        // Hancurkan native ad sebelumnya untuk mencegah kebocoran memori
        this.nativeAd?.destroy()
        this.nativeAd = nativeAd
    }
}
