/*
 * Robolectric tests of `AppNextMediationAdapter`, through which AppLovin MAX loads Appnext banners
 * and native ads. `MaxListenerRecorder` stores each callback as a string in `events`, such as
 * "failed 204", and keeps the last view and native ad. Tests can therefore compare whole event
 * sequences. Flags on the Appnext classes, `failNextLoad` and `nextApps`, choose each load's
 * outcome. The native test serves images from a local `MockWebServer` and waits for the icon fetch
 * before checking what reached MAX.
 */
package com.velmevan.ads.adapters

import android.app.Activity
import android.os.Looper
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.VideoView
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.adapter.MaxAdapter
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters
import com.applovin.mediation.nativeAds.MaxNativeAd
import com.applovin.sdk.AppLovinSdk
import com.appnext.adunits.banner.BannerSize
import com.appnext.adunits.banner.BannerView
import com.appnext.adunits.nativeads.NativeAd
import com.appnext.nexdk.AppnextSDK
import com.appnext.nexdk.domain.model.AppnextNativeApp
import com.velmevan.ads.adapters.appnext.AppNextMediationAdapter
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class AppNextMediationAdapterTest {

    /**
     * Built again for each test, because JUnit creates a new test instance per method.
     */
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val adapter = AppNextMediationAdapter(AppLovinSdk.getInstance(activity))
    private val params = MaxAdapterResponseParameters("an-placement")
    private val max = MaxListenerRecorder()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun initializesOnceAndForwardsConsentMaxHas() {
        AppnextSDK.instance.consent = null
        val statuses = mutableListOf<MaxAdapter.InitializationStatus>()
        for (consent in listOf(false, true)) {
            // Called first with false and then with true. Both calls report success, but the SDK
            // keeps false and the application context, so only the first call reaches Appnext.
            adapter.initialize(MaxAdapterInitializationParameters(consent), activity) { status, _ -> statuses += status }
            idle()
        }
        assertEquals(List(2) { MaxAdapter.InitializationStatus.INITIALIZED_SUCCESS }, statuses)
        assertEquals(false, AppnextSDK.instance.consent)
        assertEquals(activity.applicationContext, AppnextSDK.instance.context)
    }

    @Test
    fun bannerSizesFollowTheFormatAndEventsReachMax() {
        // NATIVE falls back to the same small banner as BANNER.
        val sizes = mapOf(
            MaxAdFormat.BANNER to BannerSize.SMALL_BANNER, MaxAdFormat.LEADER to BannerSize.LARGE_BANNER,
            MaxAdFormat.MREC to BannerSize.MEDIUM_RECTANGLE, MaxAdFormat.NATIVE to BannerSize.SMALL_BANNER
        )
        for ((format, size) in sizes) {
            // Cleared on each pass so that every format is checked against its own three events.
            max.events.clear()
            adapter.loadAdViewAd(params, format, activity, max)
            idle()
            val banner = max.view as BannerView
            assertEquals(size, banner.size)
            assertEquals("an-placement", banner.placementId)
            banner.performClick()
            assertEquals(listOf("loaded", "displayed", "clicked"), max.events)
        }
        // An empty placement ID fails at once with -5202, before any idling.
        adapter.loadAdViewAd(MaxAdapterResponseParameters(""), MaxAdFormat.BANNER, activity, max)
        assertEquals("failed -5202", max.events.last())
    }

    @Test
    fun interstitialAndRewardedAreRefused() {
        adapter.loadInterstitialAd(params, activity, max)
        adapter.showInterstitialAd(params, activity, max)
        adapter.loadRewardedAd(params, activity, max)
        adapter.showRewardedAd(params, activity, max)
        // Every load and show of an interstitial or rewarded ad is refused with -5202.
        assertEquals(listOf("failed -5202", "display failed -5202", "failed -5202", "display failed -5202"), max.events)
    }

    @Test
    fun appNextErrorsMapByMessage() {
        // Expected mapping: "No Ads" gives 204, "Connection Error" -5207, "Timeout" -5206, "Ad Not
        // Ready" -5205, and "Internal" -5200. The native "no ads available" message also gives
        // 204.
        val messages = listOf("No Ads", "Connection Error", "Timeout", "Ad Not Ready", "Internal")
        for (message in messages) {
            BannerView.failNextLoad = message
            adapter.loadAdViewAd(params, MaxAdFormat.BANNER, activity, max)
            idle()
        }
        NativeAd.failNextLoad = "no ads available"
        adapter.loadNativeAd(params, activity, max)
        idle()
        assertEquals(listOf(204, -5207, -5206, -5205, -5200, 204).map { "failed $it" }, max.events)
    }

    @Test
    fun emptyNativeResultIsNoFill() {
        // With no apps queued, the native load reports no fill.
        adapter.loadNativeAd(params, activity, max)
        idle()
        assertEquals(listOf("failed 204"), max.events)
    }

    @Test
    fun nativeAdReachesMaxWithIconFromGlideAndVideoThroughBridge() {
        // A 4×4 PNG is served for every path except "/missing", which answers 404.
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", it) }
        val server = MockWebServer()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = if (request.path == "/missing") MockResponse().setResponseCode(404)
                else MockResponse().setHeader("Content-Type", "image/png").setBody(Buffer().write(png.toByteArray()))
        }
        server.start()
        try {
            // The video is detected through a SafeDK log entry that mentions `setVideoPath`.
            fun videoLogged() = ShadowLog.getLogsForTag("SafeDK").any { it.msg.contains("setVideoPath") }
            // Loads one app and waits until the icon fetch has ended and the ad has reached MAX.
            fun load(app: AppnextNativeApp): Pair<String, MaxNativeAd> {
                ShadowLog.clear()
                max.nativeAd = null
                NativeAd.nextApps += app
                adapter.loadNativeAd(params, activity, max)
                idle()
                // Waits up to 5 s for the icon request, then polls for up to about 5 s until the
                // ad reaches MAX.
                val request = server.takeRequest(5, TimeUnit.SECONDS)!!.path!!
                repeat(500) { if (max.nativeAd == null) { idle(); Thread.sleep(10) } }
                return request to max.nativeAd!!
            }
            val url = { name: String -> server.url(name).toString() }

            // The video goes to the player through the SafeDK bridge; the media images wait for
            // their views' layout, which this test does not do.
            val (iconPath, video) = load(AppnextNativeApp(url("icon1"), url("wide1"), url("video1")))
            assertEquals("/icon1", iconPath)
            assertTrue(videoLogged())
            assertNotNull(video.icon!!.drawable)
            // With a video URL, the media view is a `FrameLayout` whose second child is the
            // `VideoView`.
            assertTrue((video.mediaView as FrameLayout).getChildAt(1) is VideoView)
            // An empty video URL gives an `ImageView` as the media view and no video call.
            val (_, image) = load(AppnextNativeApp(url("icon2"), url("wide2"), ""))
            assertFalse(videoLogged())
            assertTrue(image.mediaView is ImageView)
            // A failed icon fetch still hands the ad on, without an icon.
            val (_, plain) = load(AppnextNativeApp(url("missing"), "", ""))
            assertNull(plain.icon)
            assertNull(plain.mediaView)
            // Each of the three loads reports exactly one "loaded".
            assertEquals(List(3) { "loaded" }, max.events)
        } finally {
            server.shutdown()
        }
    }
}
