/*
 * Connects the AppNext SDK to AppLovin MAX mediation, so MAX can initialize AppNext and load
 * banner and native ads through it. Initialization runs once per process: a shared volatile flag
 * and lock guard a single SDK setup on the UI thread. Banner and native loads each check the
 * placement id, move to the UI thread, and turn AppNext callbacks into MAX listener calls, with
 * AppNext errors mapped to MAX error codes by toMaxError. Native ads take one more step: the icon
 * is fetched with Glide, and only then are the media views built and the ad handed to MAX.
 * Interstitial and rewarded requests fail at once with INVALID_CONFIGURATION.
 */
package com.velmevan.ads.adapters.appnext

import android.app.Activity
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.VideoView

import com.applovin.mediation.MaxAdFormat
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
import com.appnext.adunits.banner.BannerSize
import com.appnext.adunits.banner.BannerView
import com.appnext.adunits.nativeads.NativeAd
import com.appnext.core.AppnextError
import com.appnext.nexdk.AppnextSDK
import com.appnext.nexdk.callbacks.AdCallbacks
import com.appnext.nexdk.callbacks.NativeAdCallback
import com.appnext.nexdk.domain.model.AppnextNativeApp
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.safedk.android.internal.partials.AppLovinVideoBridge

/**
 * One adapter instance serves all formats, but the SDK-initialized state lives in the companion
 * object, so every instance in the process shares it.
 */
class AppNextMediationAdapter(sdk: AppLovinSdk) :
    MediationAdapterBase(sdk),
    MaxAdViewAdapter,
    MaxInterstitialAdapter,
    MaxRewardedAdapter,
    MaxNativeAdAdapter {


    companion object {
        private const val TAG = "AppNextMedAdapter"

        /**
         * Volatile so a write made inside the lock on the UI thread is seen by the unlocked
         * fast-path check in initialize on any other thread.
         */
        @Volatile
        private var isSdkInitialized = false
        /**
         * Monitor for the second check-and-set in initialize; it is used nowhere else.
         */
        private val initLock = Any()
    }

    // ==========================================
    // LIFECYCLE & INITIALIZATION
    // ==========================================

    override fun getAdapterVersion(): String {
        return "3.0.0.12.0"
    }

    override fun getSdkVersion(): String {
        return "3.0.0.12"
    }

    /**
     * Each call reports to its own listener exactly once, whether through the fast path, the check
     * inside the lock, the success path or the catch.
     */
    override fun initialize(
        parameters: MaxAdapterInitializationParameters,
        activity: Activity,
        onCompletionListener: MaxAdapter.OnCompletionListener,
    ) {
        // Fast path without a thread hop. A call made while another initialization is still queued
        // on the UI thread falls through and is settled by the second check under the lock.
        if (isSdkInitialized) {
            onCompletionListener.onCompletion(MaxAdapter.InitializationStatus.INITIALIZED_SUCCESS, null)
            return
        }

        AppLovinSdkUtils.runOnUiThread {
            synchronized(initLock) {
                // Two calls can both pass the first check before either has finished, so the flag
                // is read again under the lock. That stops the SDK from being initialized twice.
                if (isSdkInitialized) {
                    onCompletionListener.onCompletion(MaxAdapter.InitializationStatus.INITIALIZED_SUCCESS, null)
                    // Returns from the runOnUiThread lambda only, not from initialize, which has
                    // already returned by the time this runs.
                    return@runOnUiThread
                }
                try {
                    Log.d(TAG, "Initializing AppNext SDK.")

                    // Initialize the AppNext SDK
                    AppnextSDK.instance.initialize(activity.applicationContext)

                    // Set consent if provided
                    val userConsent = parameters.hasUserConsent()
                    // A null consent value means none was given, so setConsent is skipped and the
                    // SDK keeps whatever consent state it already has.
                    if (userConsent != null) {
                        AppnextSDK.instance.setConsent(userConsent)
                    }

                    // Set only after SDK init and consent have both succeeded. If either throws,
                    // the flag stays false and a later initialize call tries the whole setup
                    // again.
                    isSdkInitialized = true
                    Log.i(TAG, "AppNext SDK initialized successfully.")
                    onCompletionListener.onCompletion(MaxAdapter.InitializationStatus.INITIALIZED_SUCCESS, null)
                } catch (th: Throwable) {
                    val errorMsg = "AppNext SDK init failed: ${th.message}"
                    Log.e(TAG, errorMsg, th)
                    onCompletionListener.onCompletion(MaxAdapter.InitializationStatus.INITIALIZED_FAILURE, errorMsg)
                }
            }
        }
    }

    // Maps an AppNext error to a MAX error code by matching its message
    private fun toMaxError(appnextError: AppnextError?): MaxAdapterError {
        // A null error falls back to the text "Unknown AppNext Error", which matches no branch and
        // gives -5200.
        val errorMessage = appnextError?.errorMessage ?: "Unknown AppNext Error"
        // The branches are tested in order and the first match wins. For example, "Connection
        // Timeout" matches "Connection" first and gives -5207, never -5206, and "no ads available"
        // gives 204 because matching ignores case.
        val code = when {
            errorMessage.contains("No Ads", ignoreCase = true) -> 204
            errorMessage.contains("Connection", ignoreCase = true) -> -5207
            errorMessage.contains("Timeout", ignoreCase = true) -> -5206
            errorMessage.contains("Not Ready", ignoreCase = true) -> -5205
            else -> -5200
        }
        return MaxAdapterError(code, errorMessage)
    }

    // ==========================================
    // BANNER ADS
    // ==========================================

    // Tracker for the loaded AppNext Banner instance
    private var bannerView: BannerView? = null

    /**
     * Checks the placement id, builds a BannerView sized for the MAX format, and reports to MAX
     * from the AppNext load callbacks. The call returns before the view is created on the UI
     * thread.
     */
    override fun loadAdViewAd(
        parameters: MaxAdapterResponseParameters,
        adFormat: MaxAdFormat,
        activity: Activity,
        listener: MaxAdViewAdapterListener,
    ) {
        val placementId = parameters.thirdPartyAdPlacementId
        // A null, empty or whitespace-only placement id fails at once on the caller's thread,
        // without creating any view.
        if (placementId.isNullOrBlank()) {
            listener.onAdViewAdLoadFailed(MaxAdapterError.INVALID_CONFIGURATION)
            return
        }

        Log.d(TAG, "Loading AppNext Banner with Unit ID: $placementId")

        AppLovinSdkUtils.runOnUiThread {
            try {
                // Map AppLovin's AdFormat to AppNext's native BannerSize
                val appnextSize = when (adFormat) {
                    // MAX formats outside BANNER, LEADER and MREC also get SMALL_BANNER.
                    MaxAdFormat.BANNER -> BannerSize.SMALL_BANNER
                    MaxAdFormat.LEADER -> BannerSize.LARGE_BANNER
                    MaxAdFormat.MREC -> BannerSize.MEDIUM_RECTANGLE
                    else -> BannerSize.SMALL_BANNER
                }

                val adView = BannerView(activity).apply {
                    setPlacementId(placementId)
                    setSize(appnextSize)
                    setSmartBanner(true)
                }

                // MAX gets the banner view when the ads finish loading. onViewLoadedSuccessfully
                // only logs, and view errors are reported to MAX as load failures, the same as ad
                // load errors.
                adView.load(activity, object : AdCallbacks {
                    override fun onAdsLoadedSuccessfully() {
                        Log.i(TAG, "AppNext Banner ads loaded successfully.")
                        listener.onAdViewAdLoaded(adView)
                    }

                    override fun onViewLoadedSuccessfully() {
                        Log.i(TAG, "AppNext Banner view loaded successfully.")
                    }

                    override fun onAdsLoadedError(error: AppnextError) {
                        Log.e(TAG, "AppNext Banner ads load error: ${error.errorMessage}")
                        listener.onAdViewAdLoadFailed(toMaxError(error))
                    }

                    override fun onViewError(error: AppnextError) {
                        Log.e(TAG, "AppNext Banner view error: ${error.errorMessage}")
                        listener.onAdViewAdLoadFailed(toMaxError(error))
                    }

                    override fun onAdImpressionReceived(packageName: String) {
                        Log.i(TAG, "AppNext Banner impression received.")
                        // An AppNext impression is what MAX sees as the banner being displayed.
                        // The package name is not forwarded.
                        listener.onAdViewAdDisplayed()
                    }

                    override fun onAdClicked(packageName: String) {
                        Log.d(TAG, "AppNext Banner clicked.")
                        listener.onAdViewAdClicked()
                    }
                })

                // Keep a reference to the loading banner
                bannerView = adView

            } catch (th: Throwable) {
                // Only exceptions thrown while building the view or starting the load get here.
                Log.e(TAG, "Failed to load AppNext Banner", th)
                // Exceptions thrown while building or starting the load map to INTERNAL_ERROR.
                // Errors delivered through the callbacks go through toMaxError instead.
                listener.onAdViewAdLoadFailed(MaxAdapterError.INTERNAL_ERROR)
            }
        }
    }


    // ==========================================
    // INTERSTITIAL ADS
    // ==========================================

    override fun loadInterstitialAd(
        parameters: MaxAdapterResponseParameters,
        activity: Activity,
        listener: MaxInterstitialAdapterListener,
    ) {
        // Fails synchronously without touching the AppNext SDK, so MAX gets a load failure for
        // every interstitial request.
        Log.w(TAG, "Interstitial ads are not supported in AppNext SDK 3.0.0.12 yet.")
        listener.onInterstitialAdLoadFailed(MaxAdapterError.INVALID_CONFIGURATION)
    }

    override fun showInterstitialAd(
        parameters: MaxAdapterResponseParameters,
        activity: Activity,
        listener: MaxInterstitialAdapterListener,
    ) {
        // Nothing is ever loaded for this format, so show fails with the same error.
        listener.onInterstitialAdDisplayFailed(MaxAdapterError.INVALID_CONFIGURATION)
    }

    // ==========================================
    // REWARDED ADS
    // ==========================================

    override fun loadRewardedAd(
        parameters: MaxAdapterResponseParameters,
        activity: Activity,
        listener: MaxRewardedAdapterListener,
    ) {
        // Fails synchronously for every rewarded request, like the interstitial path.
        Log.w(TAG, "Rewarded ads are not supported in AppNext SDK 3.0.0.12 yet.")
        listener.onRewardedAdLoadFailed(MaxAdapterError.INVALID_CONFIGURATION)
    }

    override fun showRewardedAd(
        parameters: MaxAdapterResponseParameters,
        activity: Activity,
        listener: MaxRewardedAdapterListener,
    ) {
        // Show fails for the same reason load does.
        listener.onRewardedAdDisplayFailed(MaxAdapterError.INVALID_CONFIGURATION)
    }

    // ==========================================
    // NATIVE ADS
    // ==========================================

    // Currently loading native ad
    private var nativeAd: NativeAd? = null

    /**
     * The ad reaches MAX in three stages: the AppNext feed request, a Glide icon fetch, and then
     * createNativeAd. The whole chain starts on the UI thread.
     */
    override fun loadNativeAd(
        parameters: MaxAdapterResponseParameters,
        activity: Activity,
        listener: MaxNativeAdAdapterListener,
    ) {
        val placementId = parameters.thirdPartyAdPlacementId
        if (placementId.isNullOrBlank()) {
            listener.onNativeAdLoadFailed(MaxAdapterError.INVALID_CONFIGURATION)
            return
        }

        AppLovinSdkUtils.runOnUiThread {
            // 1. Initialize AppNext Native Ad Instance
            val loadedNativeAd = NativeAd()
            // The field keeps a reference to the instance whose load is running. A later load
            // replaces it and onDestroy clears it.
            nativeAd = loadedNativeAd
            loadedNativeAd.setPlacementId(placementId)
            // Only the first result is used below, so one is requested.
            loadedNativeAd.setMaxResults(1) // Request a single ad

            // 2. Request the ad feed
            loadedNativeAd.loadAds(activity, object : NativeAdCallback {
                override fun onNativeAdsReceivedError(error: AppnextError) {
                    listener.onNativeAdLoadFailed(toMaxError(error))
                }

                override fun onNativeAdsReceivedSuccessful(ads: List<AppnextNativeApp>) {
                    // A successful response with no apps is treated as no fill, not as an error.
                    if (ads.isEmpty()) {
                        listener.onNativeAdLoadFailed(MaxAdapterError.NO_FILL)
                        return
                    }

                    val appNextAd = ads[0]

                    // 3. Fetch the Icon Image asynchronously using Glide
                    Glide.with(activity.applicationContext)
                        .asDrawable()
                        .load(appNextAd.urlImg)
                        .into(object : CustomTarget<Drawable>() {
                            // Glide delivers the drawable here, and createNativeAd runs from this
                            // callback.
                            override fun onResourceReady(
                                iconDrawable: Drawable,
                                transition: Transition<in Drawable>?,
                            ) {
                                // 4. Build the native ad views with the loaded icon
                                createNativeAd(activity, appNextAd, iconDrawable, listener, placementId)
                            }

                            // No view holds the icon drawable, so there is nothing to release when
                            // Glide clears the load.
                            override fun onLoadCleared(placeholder: Drawable?) {}

                            // A failed icon fetch does not fail the ad. It is still delivered,
                            // with a null icon, so MAX hears about the ad whichever icon callback
                            // runs.
                            override fun onLoadFailed(errorDrawable: Drawable?) {
                                // Continue without an icon
                                createNativeAd(activity, appNextAd, null, listener, placementId)
                            }
                        })
                }
            })
        }
    }

    /**
     * Builds the media views (video with image fallback, or a wide image) for the loaded ad and hands
     * the ad to MAX.
     */
    private fun createNativeAd(
        activity: Activity,
        adData: AppnextNativeApp,
        iconDrawable: Drawable?,
        listener: MaxNativeAdAdapterListener,
        @Suppress("UNUSED_PARAMETER") placementId: String,
    ) {
        // The media view is picked in this order: a non-empty video URL gives a container with an
        // image under a video, otherwise a non-empty wide-image URL gives a single ImageView,
        // otherwise the ad has no media view.
        val mediaView: View? = if (adData.urlVideo.isNotEmpty()){
            val viewContainer = FrameLayout(activity).apply {
                layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
            }

            // Added first, so it is child 0. The video error listener finds this image by that
            // index.
            val adImage = ImageView(activity).apply {
                layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
                scaleType = ImageView.ScaleType.CENTER_CROP
            }

            // Falls back to the icon URL when the wide image URL is empty. For example, urlImgWide
            // "" and urlImg "x" load "x".
            val displayImg = adData.urlImgWide.ifEmpty { adData.urlImg }
            Glide.with(activity.applicationContext).load(displayImg).into(adImage)
            viewContainer.addView(adImage)

            // Added second, so it is drawn on top of the image and fills the same area.
            val player = VideoView(activity).apply {
                layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    Gravity.CENTER
                )
                
                // The video path is set, and later playback started, through AppLovinVideoBridge
                // rather than by calling the VideoView methods directly.
                AppLovinVideoBridge.VideoViewSetVideoPath(this, adData.urlVideo)
                // Starts fully transparent so the image below shows through until the video is
                // prepared.
                alpha = 0f

                // Playback loops with both channels at volume 0, and the video then fades in over
                // 300 ms on top of the image.
                setOnPreparedListener { it ->
                    it.isLooping = true
                    it.setVolume(0f, 0f)
                    AppLovinVideoBridge.VideoViewPlay(this)

                    this.animate().alpha(1f)
                        .setDuration(300L).start()
                }

                // Returning true tells Android the error is handled. The video is hidden, and the
                // sibling at index 0 is made visible if it is an ImageView.
                setOnErrorListener { mp, _, _ ->
                    this.visibility = View.GONE
                    // Show the fallback image instead
                    ((parent as? ViewGroup)?.getChildAt(0) as? ImageView)?.visibility =
                        View.VISIBLE

                    true
                }
            }
            viewContainer.addView(player)
            viewContainer

        } else if (adData.urlImgWide.isNotEmpty()) {
            // Used only when there is no video URL but there is a wide image. The single view is
            // the whole media view.
            val viewContainer = ImageView(activity).apply {
                layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
                scaleType = ImageView.ScaleType.CENTER_CROP
            }

            Glide.with(activity.applicationContext).load(adData.urlImgWide).into(viewContainer)
            viewContainer
        } else null

        // Either an icon image built from the fetched drawable or no icon at all.
        val icon = if (iconDrawable != null) {
            MaxNativeAd.MaxNativeAdImage(iconDrawable)
        } else null
        // Only format, icon and media view are set on the ad, and the second argument passes no
        // extra info to MAX.
        listener.onNativeAdLoaded(
            MaxNativeAd.Builder().setAdFormat(MaxAdFormat.NATIVE).setIcon(icon).setMediaView(mediaView).build(), null
        )
    }

    // ==========================================
    // CLEANUP
    // ==========================================

    override fun onDestroy() {
        // Clears both references on the UI thread, the same thread where loads assign them.
        AppLovinSdkUtils.runOnUiThread {
            bannerView = null
            nativeAd = null
        }
    }
}
