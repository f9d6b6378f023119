package com.velmevan.ads

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewGroup
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxAdViewConfiguration
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

object BannerAds {

    // All maps are keyed by System.identityHashCode of the container layout.
    private val bannerViews = ConcurrentHashMap<Int, MaxAdView>()
    private val pendingRequests = ConcurrentHashMap<Int, WeakReference<ViewGroup>>()
    private val bannerContainers = ConcurrentHashMap<Int, WeakReference<ViewGroup>>()

    private fun fadeIn(view: View) {
        // Skipping an already visible banner avoids a fade flicker on each refresh load.
        if (view.visibility == View.VISIBLE && view.alpha == 1f) return
        view.apply {
            alpha = 0f
            visibility = View.VISIBLE
            animate().alpha(1f).setDuration(300).start()
        }
    }

    private fun fadeOut(view: View) {
        if (view.visibility != View.VISIBLE) return
        // Visibility becomes GONE only after the fade ends, so the space collapses after the
        // animation.
        view.animate().alpha(0f).setDuration(300)
            .withEndAction { view.visibility = View.GONE }
            .start()
    }

    fun destroyBanner(parentViewId: Int) {
        // View work must run on the main thread, so calls from other threads re-post themselves
        // there.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Handler(Looper.getMainLooper()).post {
                destroyBanner(parentViewId)
            }
            return
        }

        try {
            val container = bannerContainers[parentViewId]?.get()
            // Listener and auto-refresh are stopped before destroy so no callback reaches a
            // destroyed view.
            bannerViews.remove(parentViewId)?.let { ad ->
                ad.setListener(null)
                ad.stopAutoRefresh()
                (ad.parent as? ViewGroup)?.removeView(ad)
                ad.destroy()
            }
            container?.visibility = View.GONE
            bannerContainers.remove(parentViewId)
            pendingRequests.remove(parentViewId)
            Log.d("BannerAds", "AppLovin Banner destroyed safely for hash=$parentViewId")
        } catch (e: Exception) {
            Log.w("BannerAds", "AppLovin Banner destroy warning: ${e.message}")
        }
    }

    @JvmStatic
    fun showBanner(activity: Activity, parentLayout: ViewGroup) {
        val adViewConfiguration = MaxAdViewConfiguration.builder()
            .setAdaptiveType(MaxAdViewConfiguration.AdaptiveType.ANCHORED).build()
        if (AdsManager.isUserPremium(activity)) {
            activity.runOnUiThread { parentLayout.removeAllViews() }
            return
        }

        // The key is the container's identity hash, the same key destroyBanner takes, so one
        // container holds at most one tracked banner.
        val containerHash = System.identityHashCode(parentLayout)

        if (!AdsManager.isSdkInitialized) {
            Log.w("BannerAds", "SDK not initialized. Queueing banner for ${activity.localClassName}")
            pendingRequests[containerHash] = WeakReference(parentLayout)
            // The container stays empty until the queued request is replayed.
            activity.runOnUiThread { parentLayout.removeAllViews() }
            return
        }

        pendingRequests.remove(containerHash)

        activity.runOnUiThread {
            if (activity.isFinishing || activity.isDestroyed) return@runOnUiThread

            // A banner left in this container by an earlier call is torn down first, so repeated
            // calls never stack two banners.
            val existingAd = parentLayout.findViewById<MaxAdView>(R.id.max_app_lovin_banner_viewgroup)
            if (existingAd != null) {
                Log.d("BannerAds", "Cleaning up existing AppLovin banner for hash=$containerHash")
                bannerViews.remove(containerHash)
                (existingAd.parent as? ViewGroup)?.removeView(existingAd)
                existingAd.setListener(null)
                existingAd.stopAutoRefresh()
                existingAd.destroy()
            }

            // With no stored config, size comes only from the layout params below.
            val config = Prefs(activity).setup?.bannerConfig
            val screenDensity = activity.resources.displayMetrics.density

            val adView = MaxAdView(BuildConfig.BANNER_AD_ID, activity).apply {
                id = R.id.max_app_lovin_banner_viewgroup
                setAdViewConfiguration(adViewConfiguration)

                if (activity.resources.configuration.orientation ==
                    android.content.res.Configuration.ORIENTATION_PORTRAIT) {
                    layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    // Configured width is in dp, turned into pixels: 320 dp at density 2.75 gives
                    // 880 px.
                    config?.width?.let { requestedWidth ->
                        minimumWidth = (requestedWidth * screenDensity).toInt()
                    }
                } else {
                    layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    config?.height?.let { requestedHeight ->
                        val targetHeight = (requestedHeight * screenDensity).toInt()
                        val screenHeight = activity.resources.displayMetrics.heightPixels

                        // Height is applied only below 40% of screen height: 250 dp at density 2.0
                        // is 500 px, over the 432 px limit of a 1080 px-high screen, so it is
                        // skipped.
                        if (targetHeight < (screenHeight * 0.4)) {
                            minimumHeight = targetHeight
                        }
                    }
                }
            }

            parentLayout.removeAllViews()
            parentLayout.addView(adView)

            bannerContainers[containerHash] = WeakReference(parentLayout)
            bannerViews[containerHash] = adView

            adView.setListener(object : MaxAdViewAdListener {
                override fun onAdLoaded(ad: MaxAd) {
                    Log.d("BannerAds", "AppLovin Banner loaded for hash=$containerHash")
                    fadeIn(adView)
                }
                override fun onAdDisplayed(ad: MaxAd) {
                    Log.d("BannerAds", "AppLovin Banner IMPRESSION TRACKED for hash=$containerHash")
                }
                override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                    Log.e("BannerAds", "AppLovin Banner failed: ${error.message}")
                    fadeOut(adView)
                }
                override fun onAdClicked(ad: MaxAd) {
                }

                override fun onAdHidden(ad: MaxAd) {
                }

                override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
                }

                override fun onAdExpanded(ad: MaxAd) {
                }

                override fun onAdCollapsed(ad: MaxAd) {
                }
            })

            adView.loadAd()
        }
    }
    fun cleanupBannersForActivity(activity: Activity) {
        Log.d("BannerAds", "Cleaning up AppLovin banners for: ${activity.localClassName}")
        // Keys are collected on the calling thread and destroyed later on the main thread; a
        // context wrapped once around the activity also matches.
        val keysToRemove = bannerViews.entries.filter {
            it.value.context == activity || (it.value.context as? ContextWrapper)?.baseContext == activity
        }.map { it.key }
        Handler(Looper.getMainLooper()).post {
            keysToRemove.forEach { destroyBanner(it) }
        }
    }

    fun processPendingRequests() {
        if (pendingRequests.isEmpty()) return
        Log.d("BannerAds", "Found ${pendingRequests.size} pending AppLovin banner request(s).")
        Handler(Looper.getMainLooper()).post {
            pendingRequests.forEach { (_, ref) ->
                ref.get()?.let { container ->
                    var context: Context = container.context
                    // Unwraps the context chain until an Activity or a plain Context is reached.
                    while (context is ContextWrapper && context !is Activity) {
                        context = context.baseContext
                    }
                    val activity = context as? Activity
                    if (activity != null && !activity.isFinishing) showBanner(activity, container)
                }
            }
            // The queue is emptied after the pass, so requests whose container was collected or
            // whose activity is finishing are dropped, not retried.
            pendingRequests.clear()
        }
    }
}
