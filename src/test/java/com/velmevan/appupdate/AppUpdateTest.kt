/*
 * Robolectric tests for the AppUpdate prompt, driven by a local MockWebServer that serves the JSON
 * held in body at one fixed path. Each test builds a MainActivity, either as a plain host for
 * direct checks or through the full sensor start-up, which triggers the check itself. It then sets
 * body and failuresLeft and calls check, which runs AppUpdate.check and polls the main looper
 * until an update dialog appears or the expected fetches have settled with none. Assertions read
 * the dialog's title, message and buttons, the app_update_prefs entry and any started intents.
 * tearDown dismisses dialogs, destroys every recorded activity, stops the server and restores the
 * locale.
 */
package com.velmevan.appupdate

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.velmevan.compasspro.MainActivity
import com.velmevan.compasspro.MainActivityTest
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.net.InetAddress
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class AppUpdateTest {

    /**
     * A fresh server for each test instance; it is started in startServer and shut down in
     * tearDown.
     */
    private val server = MockWebServer()
    /**
     * JSON returned for the update path once failuresLeft is used up; each test sets it before
     * checking.
     */
    private var body = ""
    /**
     * Number of upcoming update-path requests that are answered with 500 before body is served.
     */
    private var failuresLeft = 0
    /**
     * Captured at construction, so tearDown can undo the Locale.setDefault calls made by the
     * locale test.
     */
    private val defaultLocale = Locale.getDefault()
    /**
     * Every activity a test starts, so that tearDown can pause, stop and destroy each one.
     */
    private val controllers = mutableListOf<ActivityController<MainActivity>>()

    @Before
    fun startServer() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = when {
                // Any path other than the update file gets a 404, so a wrong URL shows up as no
                // dialog rather than as a served body.
                request.path != "/Apps/main/apps_update.json" -> MockResponse().setResponseCode(404)
                // Post-decrement: with failuresLeft = 2, the first request sees 2 and the second
                // sees 1, and both get 500. The third sees 0 and gets body. The value then goes
                // negative, and later requests keep getting body.
                failuresLeft-- > 0 -> MockResponse().setResponseCode(500)
                else -> MockResponse().setBody(body)
            }
        }
        // surefire points appupdate.base_url at this address
        server.start(InetAddress.getByName("127.0.0.1"), 18765)
    }

    @After
    fun tearDown() {
        // Dialogs are dismissed and the looper idled before the activities are destroyed, so no
        // shown window outlives its activity.
        ShadowDialog.getShownDialogs().forEach { it.dismiss() }
        shadowOf(Looper.getMainLooper()).idle()
        controllers.forEach { it.pause().stop().destroy() }
        server.shutdown()
        Locale.setDefault(defaultLocale)
    }

    /**
     * version_name is always 2.0, so every update title ends in (v2.0). key picks which app entry
     * carries the data; any key other than CompassPro leaves this app without an entry.
     */
    private fun update(code: Int, force: Boolean = false, key: String = "CompassPro") =
        """{"$key":{"version_code":$code,"version_name":"2.0","update_url":"https://example.com/download",
           "force_update":$force,"notes_en":"Fixes","notes_fr":"Corrections","notes_zh_tw":"修正",
           "notes_pt_br":"Correções","notes_in":"Perbaikan"}}"""

    /** A MainActivity without sensors: no ads start, AppUpdate.check is called by the test. */
    private fun host(): MainActivity {
        // setup takes the activity through create, start and resume; with no sensors added it is
        // the plain host described above.
        val c = Robolectric.buildActivity(MainActivity::class.java).setup()
        controllers += c
        return c.get()
    }

    /**
     * Returns the newest still-showing AlertDialog whose title contains "(v", which separates the
     * update prompt from other dialogs such as the security one; returns null when none is up.
     */
    private fun updateDialog(): AlertDialog? = ShadowDialog.getShownDialogs()
        .filterIsInstance<AlertDialog>().lastOrNull { it.isShowing && title(it).contains("(v") }

    /**
     * Gives an empty string when the dialog has no title view, so updateDialog simply skips that
     * dialog.
     */
    private fun title(d: AlertDialog) =
        d.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text?.toString() ?: ""

    /**
     * Throws if the dialog has no message view; callers only use it on update dialogs.
     */
    private fun message(d: AlertDialog) = d.findViewById<TextView>(android.R.id.message)!!.text.toString()

    /** Runs one check and waits until it has fetched `requests` times and had time to answer. */
    private fun check(a: MainActivity, requests: Int = 1): AlertDialog? {
        // Counted from the current total, so fetches made by earlier checks in the same test are
        // not counted again.
        val target = server.requestCount + requests
        AppUpdate.check(a)
        var settledAt = 0L
        // Runs at most 1500 rounds of idling plus a 10 ms sleep. The fetch's result only reaches
        // the screen once the main looper is idled.
        repeat(1500) {
            shadowOf(Looper.getMainLooper()).idle()
            updateDialog()?.let { return it }
            // Once the expected fetches have arrived, a 700 ms settle window starts; if no dialog
            // shows within it, check returns null, which the tests read as no prompt. With
            // requests = 3, the window opens only after the third fetch.
            if (server.requestCount >= target) {
                if (settledAt == 0L) settledAt = System.currentTimeMillis()
                else if (System.currentTimeMillis() - settledAt > 700) return null
            }
            Thread.sleep(10)
        }
        return null
    }

    // Started from AdsManager.initialize
    @Test
    fun higherVersionCodeShowsUpdateDialog() {
        body = update(2)
        // No explicit check is made here, because the full start-up with both sensors triggers the
        // update check itself.
        controllers += MainActivityTest.startWithBothSensors()
        var dialog: AlertDialog? = null
        // Polls up to 1000 times, and the rounds after the dialog is found do nothing. If no
        // prompt ever appears, dialog!! below throws.
        repeat(1000) { if (dialog == null) { shadowOf(Looper.getMainLooper()).idle(); dialog = updateDialog(); Thread.sleep(10) } }
        assertEquals("New Update Available (v2.0)", title(dialog!!))
        assertEquals("Fixes", message(dialog!!))
        assertEquals("Later", dialog!!.getButton(DialogInterface.BUTTON_NEGATIVE).text.toString())
    }

    @Test
    fun equalVersionCodeEvenForcedOrMissingKeyShowsNothing() {
        // Version code 1 is treated as not newer, and forcing the update does not change that. An
        // entry under another key is ignored, even at code 5.
        val a = host()
        body = update(1)
        assertNull(check(a))
        body = update(1, force = true)
        assertNull(check(a))
        body = update(5, key = "OtherApp")
        assertNull(check(a))
    }

    @Test
    fun laterSavesTheTimeAndForcedUpdateIgnoresIt() {
        val a = host()
        body = update(2)
        val dialog = check(a)!!
        // Later dismisses the dialog and stores a non-zero last_update_check_time, after which an
        // unforced update stays hidden.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)
        assertNotEquals(0L, a.getSharedPreferences("app_update_prefs", 0).getLong("last_update_check_time", 0))
        assertNull(check(a))

        // A forced update shows despite the stored time, without a Later button and without being
        // cancelable.
        body = update(2, force = true)
        val forced = check(a)!!
        assertEquals(View.GONE, forced.getButton(DialogInterface.BUTTON_NEGATIVE).visibility)
        assertFalse(shadowOf(forced).isCancelable)
    }

    @Test
    fun notesFollowTheLocaleWithEnglishFallback() {
        val a = host()
        body = update(2)
        // Each case pairs a default locale with the expected title and notes. pt_PT uses the pt_br
        // notes and the in locale uses notes_in. Germany gets a German title with the English
        // notes as the fallback.
        val cases = listOf(
            Locale.FRANCE to ("Mise à jour disponible (v2.0)" to "Corrections"),
            Locale.TAIWAN to ("版本更新 (v2.0)" to "修正"),
            Locale("pt", "PT") to ("Nova atualização disponível (v2.0)" to "Correções"),
            Locale("in", "ID") to ("Pembaruan Tersedia (v2.0)" to "Perbaikan"),
            Locale.GERMANY to ("Update verfügbar (v2.0)" to "Fixes")
        )
        for ((locale, expected) in cases) {
            Locale.setDefault(locale)
            val dialog = check(a)!!
            assertEquals(expected.first, title(dialog))
            assertEquals(expected.second, message(dialog))
            dialog.dismiss()
            shadowOf(Looper.getMainLooper()).idle()
            // The prefs are cleared after each case, so a stored check time cannot hide the next
            // locale's dialog.
            a.getSharedPreferences("app_update_prefs", 0).edit().clear().commit()
        }
    }

    @Test
    fun buttonOpensStoreForKnownInstallerElseUpdateUrl() {
        val a = host()
        body = update(2)
        // With no installer recorded, the positive button reads Visit Website and opens
        // update_url.
        val web = check(a)!!
        assertEquals("Visit Website", web.getButton(DialogInterface.BUTTON_POSITIVE).text.toString())
        web.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("https://example.com/download", shadowOf(a).nextStartedActivity.dataString)
        // the update button does not start the 24 h window
        assertEquals(0L, a.getSharedPreferences("app_update_prefs", 0).getLong("last_update_check_time", 0))

        shadowOf(a.packageManager).setInstallSourceInfo(a.packageName, null, "com.android.vending")
        val store = check(a)!!
        assertEquals("Update Now", store.getButton(DialogInterface.BUTTON_POSITIVE).text.toString())
        store.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("market://details?id=com.velmevan.compasspro", shadowOf(a).nextStartedActivity.dataString)
    }

    @Test
    fun twoFailedFetchesThenAGoodOneStillShowTheDialog() {
        val a = host()
        body = update(2)
        // Two 500 responses come before the good body, so check waits for three fetches. Seeing
        // exactly three requests shows that the fetch is retried after each failure and stops
        // after the success.
        failuresLeft = 2
        val dialog = check(a, requests = 3)
        assertTrue(dialog != null)
        assertEquals(3, server.requestCount)
    }
}
