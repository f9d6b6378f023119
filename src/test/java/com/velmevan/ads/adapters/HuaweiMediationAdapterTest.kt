/*
 * Robolectric tests of `HuaweiMediationAdapter`, which serves MAX banner, interstitial, rewarded
 * and native requests through Huawei Ads classes. `MaxListenerRecorder` turns callbacks into
 * strings such as "display failed -5205", and the tests compare these lists. `HwAds.failNextLoad`
 * picks the error code of the next load, and `HwAds.initCount` counts SDK initializations.
 */
package com.velmevan.ads.adapters

import android.app.Activity
import android.os.Looper
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.adapter.MaxAdapter
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters
import com.applovin.sdk.AppLovinSdk
import com.huawei.hms.ads.BannerAdSize
import com.huawei.hms.ads.HwAds
import com.huawei.hms.ads.banner.BannerView
import com.huawei.hms.ads.nativead.NativeAd
import com.velmevan.ads.adapters.huawei.HuaweiMediationAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HuaweiMediationAdapterTest {

    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val adapter = HuaweiMediationAdapter(AppLovinSdk.getInstance(activity))
    private val params = MaxAdapterResponseParameters("hw-placement")
    private val max = MaxListenerRecorder()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun initializesHuaweiAdsOnce() {
        // The count is process-wide, so the test compares against its value before the calls.
        val before = HwAds.initCount
        val statuses = mutableListOf<MaxAdapter.InitializationStatus>()
        repeat(2) {
            adapter.initialize(MaxAdapterInitializationParameters(null), activity) { status, _ -> statuses += status }
            idle()
        }
        assertEquals(List(2) { MaxAdapter.InitializationStatus.INITIALIZED_SUCCESS }, statuses)
        // Two `initialize` calls both report success but start Huawei Ads once.
        assertEquals(before + 1, HwAds.initCount)
        assertEquals("3.4.0.0", adapter.adapterVersion)
    }

    @Test
    fun bannerSizesFollowTheFormatAndEventsReachMax() {
        val sizes = mapOf(
            MaxAdFormat.BANNER to BannerAdSize.BANNER_SIZE_320_50, MaxAdFormat.LEADER to BannerAdSize.BANNER_SIZE_728_90,
            MaxAdFormat.MREC to BannerAdSize.BANNER_SIZE_300_250, MaxAdFormat.NATIVE to BannerAdSize.BANNER_SIZE_320_50
        )
        // Each MAX format picks its banner size; NATIVE gets the 320×50 banner, like BANNER.
        for ((format, size) in sizes) {
            adapter.loadAdViewAd(params, format, activity, max)
            idle()
            assertEquals(size, (max.view as BannerView).size)
        }
        val banner = max.view as BannerView
        // Only the last banner's listener is used: `onAdClosed` is reported as "collapsed" and
        // `onAdLeave` as "expanded".
        banner.adListener.onAdClosed()
        banner.adListener.onAdLeave()
        assertEquals(List(4) { "loaded" } + listOf("collapsed", "expanded"), max.events)

        // A placement of only a space is refused with -5202, like an empty one.
        adapter.loadAdViewAd(MaxAdapterResponseParameters(" "), MaxAdFormat.BANNER, activity, max)
        assertEquals("failed -5202", max.events.last())
    }

    @Test
    fun interstitialShowsOnlyAfterLoadAndReportsTheDisplay() {
        adapter.showInterstitialAd(params, activity, max)
        adapter.loadInterstitialAd(params, activity, max)
        idle()
        adapter.showInterstitialAd(params, activity, max)
        adapter.showInterstitialAd(params, activity, max)
        // Showing before the load and showing a second time both fail with -5205, so one load
        // allows one display.
        assertEquals(listOf("display failed -5205", "loaded", "displayed", "display failed -5205"), max.events)
    }

    @Test
    fun rewardedShowPassesTheRewardOn() {
        adapter.showRewardedAd(params, activity, max)
        adapter.loadRewardedAd(params, activity, max)
        idle()
        adapter.showRewardedAd(params, activity, max)
        // A rewarded show reports displayed, then rewarded, then hidden, and passes on 10 "coins".
        assertEquals(listOf("display failed -5205", "loaded", "displayed", "rewarded", "hidden"), max.events)
        assertEquals(10, max.reward!!.amount)
        assertEquals("coins", max.reward!!.label)
    }

    @Test
    fun nativeLoadReachesMaxAndKeepsOnlyTheNewestAd() {
        // Reads the private `nativeAd` field to check that a new load destroys the ad it replaces.
        val held = HuaweiMediationAdapter::class.java.getDeclaredField("nativeAd").apply { isAccessible = true }
        adapter.loadNativeAd(params, activity, max)
        idle()
        val first = held.get(adapter) as NativeAd
        adapter.loadNativeAd(params, activity, max)
        idle()
        val second = held.get(adapter) as NativeAd
        assertTrue(first.destroyed)
        assertFalse(second.destroyed)
        assertEquals(listOf("loaded", "loaded"), max.events)
        assertEquals("Ad", max.nativeAd!!.title)
    }

    @Test
    fun huaweiErrorCodesMapToMaxErrors() {
        // Codes 0 and 1 become -5209, 2 becomes -5207, 3 becomes 204 (no fill), and an unknown 99
        // is passed through unchanged.
        for (code in listOf(0, 1, 2, 3, 99)) {
            HwAds.failNextLoad = code
            adapter.loadInterstitialAd(params, activity, max)
            idle()
        }
        assertEquals(listOf(-5209, -5209, -5207, 204, 99).map { "failed $it" }, max.events)
    }
}
