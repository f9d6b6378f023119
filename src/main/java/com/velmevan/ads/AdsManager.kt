/*
 * Tracks the activity the ad code should use and runs ad startup in a fixed order. `initialize`
 * records the activity and registers lifecycle callbacks. It then runs the security check, the
 * update check and the consent flow. When consent is done, `onConsentFlowComplete` applies the
 * privacy settings and starts the AppLovin SDK. The SDK callback sets `isSdkInitialized`, replays
 * the queued banner requests and loads the app-open ad. The lifecycle callbacks keep
 * `currentActivity` pointing at the last resumed activity. They also count started activities, so
 * the app counts as foregrounded only when that count goes from 0 to 1.
 */
package com.velmevan.ads

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.applovin.sdk.AppLovinSdk
import com.velmevan.appupdate.AppUpdate
import com.velmevan.payment.VelmevanBilling
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Starts the ad system: tracks the current activity, runs the security and update checks and the
 * consent flow, then initializes AppLovin and replays what waited for it.
 */
object AdsManager {

    /**
     * Set on every resume and cleared only when that same activity is destroyed, so readers must
     * handle null.
     */
    @Volatile
    var currentActivity: Activity? = null

    @Volatile
    var isSdkInitialized = false

    @Volatile
    var globalAdLock = false

    val isFullScreenAdShowing = AtomicBoolean(false)
    val adJustClosed = AtomicBoolean(false)

    /**
     * Read from `AdsConfig` on each access; it is null when there is no APPLOVIN entry or no
     * "app_open" key.
     */
    val appOpenAdUnitId: String?
        get() = AdsConfig.adNetworkConfigs[AdsConfig.AdNetwork.APPLOVIN]?.get("app_open")

    private var registeredApp: Application? = null
    private var startedActivities = 0

    fun isUserPremium(context: Context): Boolean = VelmevanBilling.isPremium(context)

    @JvmStatic
    fun initialize(activity: AppCompatActivity) {
        currentActivity = activity
        registerLifecycle(activity.application)
        com.velmevan.security.SecurityGuard.check(activity)
        AppUpdate.check(activity)
        AdsConsentManager.initialize(activity)
        AdsConsentManager.handleUserConsentFlow(activity)
    }

    fun onConsentFlowComplete() {
        // If the activity was destroyed before consent finished, the SDK is not started here.
        val activity = currentActivity ?: return
        AdsConsentManager.applyPrivacySettings(activity)
        AppLovinSdk.getInstance(activity).initializeSdk(AdsConfig.APPLOVIN_SDK_KEY) {
            isSdkInitialized = true
            BannerAds.processPendingRequests()
            // Reads `currentActivity` again, because by the time the SDK finishes a different
            // activity may be in front.
            currentActivity?.let { AppOpenAds.loadAdIfNecessary(it) }
        }
    }

    private fun registerLifecycle(app: Application) {
        // A later `initialize` from another activity of the same Application skips this, so the
        // callbacks are never registered twice.
        if (registeredApp === app) return
        registeredApp = app
        startedActivities = 0
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {
                // Example: A starts (count 1, foregrounded), B starts (2), A stops (1). When
                // everything stops the count is 0, and the next start fires again.
                if (++startedActivities == 1) AppOpenAds.onAppForegrounded()
            }
            override fun onActivityResumed(activity: Activity) { currentActivity = activity }
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {
                // Keeps the count at zero or above if a stop arrives for an activity that started
                // before registration.
                if (startedActivities > 0) startedActivities--
            }
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {
                BannerAds.cleanupBannersForActivity(activity)
                // Compares identity, because a newer activity may already have resumed and
                // replaced this one.
                if (currentActivity === activity) currentActivity = null
            }
        })
    }
}
