/*
 * Robolectric tests that launch `MainActivity` and follow `AdsManager`'s startup through the
 * consent dialogs to the banner and app-open ads. `AdsManager`, `AppOpenAds` and the consent state
 * are process-wide objects. For that reason `reset` clears them before each test, and `tearDown`
 * destroys every launched activity so the lifecycle cleanup runs. Consent dialogs are found by
 * their title text and answered with a button click. The main looper is then idled so the posted
 * work runs. The SIM country decides which region dialog, if any, follows the age gate.
 */
package com.velmevan.ads

import android.content.Context
import android.content.DialogInterface
import android.hardware.Sensor
import android.os.Looper
import android.telephony.TelephonyManager
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.applovin.mediation.ads.MaxAdView
import com.applovin.mediation.ads.MaxAppOpenAd
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.appnext.nexdk.AppnextSDK
import com.oneadmax.global.ONEAdMax
import com.tradplus.ads.open.TradPlusSdk
import com.velmevan.compasspro.MainActivity
import com.velmevan.compasspro.MainActivityTest
import com.velmevan.compasspro.R
import com.velmevan.payment.VelmevanBilling
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.net.InetAddress
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AdsTest {

    private val controllers = mutableListOf<ActivityController<MainActivity>>()

    @Before
    fun reset() {
        // These flags live in a singleton and would otherwise carry over from the previous test.
        AdsManager.isSdkInitialized = false
        AdsManager.isFullScreenAdShowing.set(false)
        AppOpenAds.destroy()
        MaxAppOpenAd.failNextLoads = 0
        MaxAppOpenAd.loadCount = 0
        MaxAppOpenAd.showCount = 0
        MaxAdView.failNextLoad = false
        MainActivityTest.addSensor(Sensor.TYPE_ACCELEROMETER)
        MainActivityTest.addSensor(Sensor.TYPE_MAGNETIC_FIELD)
    }

    @After
    fun tearDown() {
        VelmevanBilling.premiumAnswer = false
        // Destroying each activity runs the destroy callback, which removes its banners and clears
        // `currentActivity`.
        controllers.forEach { it.pause().stop().destroy() }
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun setSimCountry(country: String) {
        val tm = RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        shadowOf(tm).setSimCountryIso(country)
    }

    /** Starts MainActivity as the launcher does; waits for the security check to report on it. */
    private fun start(): MainActivity {
        controllers += Robolectric.buildActivity(MainActivity::class.java).setup()
        MainActivityTest.awaitSecurityDialogs(controllers.size)
        return controllers.last().get()
    }

    private fun consentDialog(titleRes: Int): AlertDialog? {
        val title = RuntimeEnvironment.getApplication().getString(titleRes)
        // Takes the newest dialog with that title that is still showing, which matters after a
        // second launch.
        return ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().lastOrNull {
            it.isShowing && it.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text?.toString() == title
        }
    }

    private fun answer(titleRes: Int, button: Int) {
        consentDialog(titleRes)!!.getButton(button).performClick()
        idle()
    }

    /**
     * Consent answers are read from this file, which is separate from the banner setup stored
     * under `Prefs.PREFS_NAME`.
     */
    private fun prefs(a: Context) = a.getSharedPreferences("ads_manager_prefs", Context.MODE_PRIVATE)

    private fun container(a: MainActivity) = a.findViewById<FrameLayout>(R.id.bannerAdLayout)!!

    private fun banner(a: MainActivity): MaxAdView? = container(a).findViewById(R.id.max_app_lovin_banner_viewgroup)

    // AdsManager.initialize, with the banner and app-open paths it starts
    @Test
    fun initializeRunsChecksConsentThenSdkBannerAndAppOpenAd() {
        val server = MockWebServer()
        server.enqueue(MockResponse().setBody("{}"))
        // The update check's request is expected on this loopback address and port; its path is
        // checked against `AppUpdateApi`'s endpoint.
        server.start(InetAddress.getByName("127.0.0.1"), 18765)
        try {
            // "jp" is neither an EU nor a US country here, so only the age gate is asked.
            setSimCountry("jp")
            val a = start()
            assertSame(a, AdsManager.currentActivity)
            assertTrue(server.takeRequest(5, java.util.concurrent.TimeUnit.SECONDS)!!.path!!.endsWith("apps_update.json"))
            // Before any consent answer, the SDK, banner and app-open load have not started.
            assertFalse(AdsManager.isSdkInitialized)
            assertNull(banner(a))
            assertEquals(0, MaxAppOpenAd.loadCount)

            // With no region dialog, accepting the age gate completes the flow, which starts the
            // SDK, the banner and one app-open load.
            answer(R.string.age_gate_title, DialogInterface.BUTTON_POSITIVE)
            assertTrue(AdsManager.isSdkInitialized)
            assertEquals(AdsConfig.APPLOVIN_SDK_KEY, AppLovinSdk.getInstance(a).sdkKey)
            assertEquals(View.VISIBLE, banner(a)!!.visibility)
            assertEquals(1, MaxAppOpenAd.loadCount)
            assertTrue(AppOpenAds.isAdReady())

            // Pausing and stopping brings the started count to 0; starting again makes it 1, which
            // shows the ready app-open ad once.
            controllers.last().pause().stop()
            controllers.last().start().resume()
            idle()
            assertEquals(1, MaxAppOpenAd.showCount)
            assertTrue(AdsManager.isFullScreenAdShowing.get())
        } finally {
            server.shutdown()
        }
    }

    @Test
    fun destroyedActivityIsForgottenAndItsBannerRemoved() {
        val a = start()
        // Declining the age gate still completes the flow, so a banner is created.
        answer(R.string.age_gate_title, DialogInterface.BUTTON_NEGATIVE)
        val ad = banner(a)!!
        // Removed from the list so `tearDown` does not destroy this activity a second time.
        controllers.removeAt(0).pause().stop().destroy()
        idle()
        assertNull(AdsManager.currentActivity)
        assertTrue(ad.destroyed)
        assertNull(ad.parent)
        assertEquals(View.GONE, container(a).visibility)
    }

    // Consent flow
    @Test
    fun euAcceptGivesGdprDialogAndConsentReachesEveryNetwork() {
        setSimCountry("de")
        start()
        answer(R.string.age_gate_title, DialogInterface.BUTTON_POSITIVE)
        assertFalse(AdsManager.isSdkInitialized)
        answer(R.string.gdpr_title, DialogInterface.BUTTON_POSITIVE)
        assertTrue(AdsManager.isSdkInitialized)
        val p = prefs(controllers[0].get())
        // Read in the order gdpr, coppa, ccpa. The -1 means the key was never written: an EU
        // accept stores gdpr 1 and coppa 0 and leaves ccpa unwritten.
        assertEquals(listOf(1, 0, -1), listOf(p.getInt("gdpr_status", -1), p.getInt("coppa_status", -1), p.getInt("ccpa_status", -1)))
        assertEquals(true, AppLovinPrivacySettings.hasUserConsent())
        assertEquals(true, AppnextSDK.getInstance().consent)
        assertEquals(true, ONEAdMax.gdprConsentAvailable)
        assertEquals(false, ONEAdMax.childDirected)
        // TradPlus receives 0 for a given consent, and 1 after a decline in the next test.
        assertEquals(0, TradPlusSdk.gdprDataCollection)
        assertEquals(false, TradPlusSdk.ageRestricted)
    }

    @Test
    fun euDeclineIsSavedAndDeniedEverywhere() {
        setSimCountry("fr")
        start()
        answer(R.string.age_gate_title, DialogInterface.BUTTON_POSITIVE)
        answer(R.string.gdpr_title, DialogInterface.BUTTON_NEGATIVE)
        assertEquals(0, prefs(controllers[0].get()).getInt("gdpr_status", -1))
        assertEquals(false, AppLovinPrivacySettings.hasUserConsent())
        assertEquals(false, AppnextSDK.getInstance().consent)
        assertEquals(1, TradPlusSdk.gdprDataCollection)
    }

    @Test
    fun usGetsCcpaDialogAndOptOutIsApplied() {
        setSimCountry("us")
        start()
        answer(R.string.age_gate_title, DialogInterface.BUTTON_POSITIVE)
        // A US SIM gets the CCPA dialog instead of the GDPR one.
        assertNull(consentDialog(R.string.gdpr_title))
        answer(R.string.ccpa_title, DialogInterface.BUTTON_NEGATIVE)
        // Declining CCPA stores 1 and turns on do-not-sell.
        assertEquals(1, prefs(controllers[0].get()).getInt("ccpa_status", -1))
        assertEquals(true, AppLovinPrivacySettings.isDoNotSell())
        assertEquals(true, TradPlusSdk.ccpaDoNotSell)
        assertTrue(AdsManager.isSdkInitialized)
    }

    @Test
    fun elsewhereNoDialogAndAnswersSurviveANewStart() {
        setSimCountry("jp")
        start()
        answer(R.string.age_gate_title, DialogInterface.BUTTON_POSITIVE)
        assertNull(consentDialog(R.string.gdpr_title))
        assertNull(consentDialog(R.string.ccpa_title))
        assertEquals(1, AdsConsentManager.gdprConsentStatus)
        assertEquals(0, AdsConsentManager.ccpaStatus)

        // Clears the in-memory answer and the SDK flag, so the second launch must read the stored
        // answers and start the SDK again without asking.
        AdsConsentManager.gdprConsentStatus = -1
        AdsManager.isSdkInitialized = false
        start()
        assertNull(consentDialog(R.string.age_gate_title))
        assertEquals(listOf(1, 0, 0), listOf(AdsConsentManager.gdprConsentStatus, AdsConsentManager.ccpaStatus, AdsConsentManager.coppaStatus))
        assertTrue(AdsManager.isSdkInitialized)
    }

    @Test
    fun backPressLeavesEachConsentQuestionUpUntilAnswered() {
        setSimCountry("de")
        start()
        // After a back press the same dialog is still found and can be answered.
        consentDialog(R.string.age_gate_title)!!.onBackPressed()
        idle()
        answer(R.string.age_gate_title, DialogInterface.BUTTON_POSITIVE)
        consentDialog(R.string.gdpr_title)!!.onBackPressed()
        idle()
        answer(R.string.gdpr_title, DialogInterface.BUTTON_POSITIVE)
        assertTrue(AdsManager.isSdkInitialized)
    }

    @Test
    fun declinedAgeGateDeniesAllAndSkipsRegionDialogs() {
        setSimCountry("de")
        start()
        answer(R.string.age_gate_title, DialogInterface.BUTTON_NEGATIVE)
        assertNull(consentDialog(R.string.gdpr_title))
        val p = prefs(controllers[0].get())
        // A declined age gate stores gdpr 0, coppa 1 and ccpa 1 even for an EU SIM, and marks the
        // user as child-directed and age-restricted.
        assertEquals(listOf(0, 1, 1), listOf(p.getInt("gdpr_status", -1), p.getInt("coppa_status", -1), p.getInt("ccpa_status", -1)))
        assertEquals(true, ONEAdMax.childDirected)
        assertEquals(true, TradPlusSdk.ageRestricted)
        assertTrue(AdsManager.isSdkInitialized)
    }

    @Test
    fun ageRestrictedUserNeverCountsAsConsenting() {
        // Stored answers with coppa 1 mean no dialog is shown at start. AppLovin and Appnext
        // report no consent, while ONEAdMax still gets GDPR consent available.
        prefs(RuntimeEnvironment.getApplication()).edit().putInt("gdpr_status", 1).putInt("coppa_status", 1).commit()
        start()
        assertNull(consentDialog(R.string.age_gate_title))
        assertEquals(false, AppLovinPrivacySettings.hasUserConsent())
        assertEquals(false, AppnextSDK.getInstance().consent)
        assertEquals(true, ONEAdMax.gdprConsentAvailable)
    }

    // Banner
    @Test
    fun premiumUserGetsEmptyBannerContainer() {
        // A premium user gets no banner view and no app-open load.
        VelmevanBilling.premiumAnswer = true
        val a = start()
        answer(R.string.age_gate_title, DialogInterface.BUTTON_NEGATIVE)
        assertEquals(0, container(a).childCount)
        assertEquals(0, MaxAppOpenAd.loadCount)
    }

    @Test
    fun storedBannerConfigSetsMinimumWidthInPortrait() {
        val a = start()
        // Written before the consent answer so the banner, created after SDK start, reads it. In
        // portrait only the width applies: 320 dp becomes 320 × density px, and the height stays
        // 0.
        a.getSharedPreferences(Prefs.PREFS_NAME, Context.MODE_PRIVATE).edit()
            .putString(Prefs.KEY_SETUP, """{"bannerConfig":{"width":320,"height":50}}""").commit()
        answer(R.string.age_gate_title, DialogInterface.BUTTON_NEGATIVE)
        val density = a.resources.displayMetrics.density
        assertEquals((320 * density).toInt(), banner(a)!!.minimumWidth)
        assertEquals(0, banner(a)!!.minimumHeight)
    }

    @Test
    @Config(qualifiers = "land")
    fun storedBannerHeightAppliesInLandscapeOnlyUnderFortyPercent() {
        val a = start()
        answer(R.string.age_gate_title, DialogInterface.BUTTON_NEGATIVE)
        val layout = container(a)
        val store = a.getSharedPreferences(Prefs.PREFS_NAME, Context.MODE_PRIVATE)
        val density = a.resources.displayMetrics.density
        store.edit().putString(Prefs.KEY_SETUP, """{"bannerConfig":{"width":320,"height":50}}""").commit()
        BannerAds.showBanner(a, layout)
        idle()
        assertEquals((50 * density).toInt(), banner(a)!!.minimumHeight)
        assertEquals(0, banner(a)!!.minimumWidth)

        store.edit().putString(Prefs.KEY_SETUP, """{"bannerConfig":{"height":2000}}""").commit()
        BannerAds.showBanner(a, layout)
        idle()
        assertEquals(0, banner(a)!!.minimumHeight)
        assertEquals(1, layout.childCount)
    }

    @Test
    fun bannerLoadFailureFadesOut() {
        MaxAdView.failNextLoad = true
        val a = start()
        answer(R.string.age_gate_title, DialogInterface.BUTTON_NEGATIVE)
        // Advances the clock 500 ms so the fade-out finishes before the visibility check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(View.GONE, banner(a)!!.visibility)
    }

    // App-open ad
    @Test
    fun appOpenAdNotShownWhileAnotherFullScreenAdShows() {
        start()
        answer(R.string.age_gate_title, DialogInterface.BUTTON_NEGATIVE)
        assertTrue(AppOpenAds.isAdReady())
        // While another full-screen ad is flagged, foregrounding shows nothing and the loaded ad
        // is kept.
        AdsManager.isFullScreenAdShowing.set(true)
        AppOpenAds.onAppForegrounded()
        assertEquals(0, MaxAppOpenAd.showCount)
        assertTrue(AppOpenAds.isAdReady())
    }

    @Test
    fun appOpenLoadRetriesOnceThenStops() {
        // Both the first load and the single retry fail.
        MaxAppOpenAd.failNextLoads = 2
        start()
        answer(R.string.age_gate_title, DialogInterface.BUTTON_NEGATIVE)
        assertEquals(1, MaxAppOpenAd.loadCount)
        // Polls for up to about 6 s for the delayed retry.
        repeat(600) { if (MaxAppOpenAd.loadCount < 2) { idle(); Thread.sleep(10) } }
        assertEquals(2, MaxAppOpenAd.loadCount)
        // Waits about 3 s more to check that no third load happens.
        repeat(300) { idle(); Thread.sleep(10) }
        assertEquals(2, MaxAppOpenAd.loadCount)
        assertFalse(AppOpenAds.isAdReady())
    }
}
