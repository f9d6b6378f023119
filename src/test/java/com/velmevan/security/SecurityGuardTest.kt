/*
 * Robolectric tests for SecurityGuard. They cover the threat list returned for a given context,
 * and the dialog shown on the current activity when the signature check fails during the full
 * MainActivity start-up. They also cover the verified flag that is set when reportSecurityResult
 * receives no threats.
 */
package com.velmevan.security

import android.content.Context
import android.content.ContextWrapper
import android.widget.TextView
import com.velmevan.ads.AdsManager
import com.velmevan.compasspro.MainActivityTest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SecurityGuardTest {

    // Started by AdsManager.initialize; the signature check cannot pass here.
    @Test
    fun failedSignatureShowsTerminationDialogOnCurrentActivity() {
        // Returns only after the signature dialog has been shown, so the checks below see the
        // final state.
        val controller = MainActivityTest.startWithBothSensors()
        assertFalse(SecurityGuard.isEnvironmentVerified)
        val dialog = ShadowDialog.getShownDialogs().first {
            it.findViewById<TextView>(android.R.id.message)?.text?.contains("App Modified (Signature)") == true
        }
        assertTrue(dialog.isShowing)
        // The dialog is tied to the activity that AdsManager records as current.
        assertEquals(controller.get(), AdsManager.currentActivity)
        controller.pause().stop().destroy()
    }

    @Test
    fun packageNameMismatchIsAThreat() {
        val app = RuntimeEnvironment.getApplication()
        // Wraps the real application and changes only the package name it reports.
        val repackaged = object : ContextWrapper(app) {
            override fun getPackageName() = "com.example.repackaged"
        }
        val threats = SecurityGuard.getSecurityThreats(repackaged)
        assertTrue(threats.contains("Invalid Package Name"))
        assertTrue(threats.contains("App Modified (Signature)"))
        // The real package name raises no package threat.
        assertFalse(SecurityGuard.getSecurityThreats(app as Context).contains("Invalid Package Name"))
    }

    @Test
    fun noThreatsMarksEnvironmentVerified() {
        // isEnvironmentVerified is shared state, so it is reset before the call; runBlocking is
        // needed because reportSecurityResult suspends.
        SecurityGuard.isEnvironmentVerified = false
        runBlocking { reportSecurityResult(emptyList()) }
        assertTrue(SecurityGuard.isEnvironmentVerified)
        assertTrue(ShadowDialog.getShownDialogs().isEmpty())
    }
}
