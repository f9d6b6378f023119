/*
 * Checks the running app for root, emulator traits, an attached debugger, a changed package name
 * and an APK signer missing from AdsConfig.VALID_SIGNATURES, and ends the process when any check
 * fails. check launches the work on an IO coroutine, and getSecurityThreats collects one reason
 * per failed check. showTerminationDialog then shows a non-cancelable alert; its only button ends
 * the process, and so does any failure to show it. isEnvironmentVerified is read across threads
 * and stays false until a check finishes with no threats.
 */
package com.velmevan.security

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.os.Build
import android.os.Debug
import android.os.Process
import android.util.Log
import androidx.appcompat.view.ContextThemeWrapper
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.velmevan.ads.AdsConfig
import com.velmevan.compasspro.R
import com.scottyab.rootbeer.RootBeer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.security.MessageDigest
import kotlin.system.exitProcess

object SecurityGuard {
    private const val TAG = "SecurityGuard"
    
    /**
     * Shared verification status.
     * @Volatile ensures that changes are immediately visible to all threads.
     */
    @Volatile
    var isEnvironmentVerified = false

    fun check(context: Context) {
        // Each call creates a new scope that is not stored, so two calls run two independent
        // checks.
        CoroutineScope(Dispatchers.IO).launch {
            checkSecurity(context)
        }
    }

    private fun forceCloseApp(activity : Activity?) {
        try{
            // Exceptions here are ignored so that the process is still killed below.
            activity?.finishAffinity()
        }catch (e : Exception){}
        
        Process.killProcess(Process.myPid())
        exitProcess(0)
    }

    internal fun getSecurityThreats(context: Context): List<String> {
        // Each failed check adds one fixed reason, so an empty list means all five checks passed.
        val reasons = mutableListOf<String>()

        // 1. RootBeer root check
        val rootBeer = RootBeer(context)
        if (rootBeer.isRooted) {
            reasons.add("Rooted Device")
        }

        // 2. Emulator Check (Simple heuristic)
        if (isEmulator()) {
            reasons.add("Emulator")
        }

        // 3. Debugger Check
        if (Debug.isDebuggerConnected()) {
            reasons.add("Debugger Attached")
        }

        // 4. Package Name Check (Anti-Repackaging)
        if (context.packageName != "com.velmevan.compasspro") {
            reasons.add("Invalid Package Name")
        }

        // 5. Signature Check
        if (!isSignatureValid(context)) {
            reasons.add("App Modified (Signature)")
        }

        return reasons
    }

    private fun isEmulator(): Boolean {
        // Any single match flags an emulator; only the generic brand and device tests must both
        // hold.
        return Build.FINGERPRINT.startsWith("generic") ||
            Build.FINGERPRINT.startsWith("unknown") ||
            Build.MODEL.contains("google_sdk") ||
            Build.MODEL.contains("Emulator") ||
            Build.MODEL.contains("Android SDK built for x86") ||
            Build.MANUFACTURER.contains("Genymotion") ||
            (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")) ||
            "google_sdk" == Build.PRODUCT
    }

    @SuppressLint("PackageManagerGetSignatures")
    private fun isSignatureValid(context: Context): Boolean {
        // Without configured signatures the app is treated as modified
        if (AdsConfig.VALID_SIGNATURES.isEmpty()) {
            // With an empty allow-list every install reports the signature threat.
            return false
        }

        try {
            val packageManager = context.packageManager
            val packageName = context.packageName
            val signatures: Array<Signature>? =
                if (android.os.Build.VERSION.SDK_INT >= 28) {
                    val packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES)
                    // signingInfo can be null, which yields a null array and the false result
                    // below.
                    packageInfo.signingInfo?.apkContentsSigners
                } else {
                    val packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
                    @Suppress("DEPRECATION")
                    packageInfo.signatures
                }

            // Allowed entries may be colon-separated hex; colons are removed and case is ignored,
            // so AB:CD matches a digest of ABCD. A null or empty signer array skips this block and
            // returns false.
            if (signatures != null && signatures.isNotEmpty()) {
                val currentSignatures = signatures.map {
                    val md = MessageDigest.getInstance("SHA-256")
                    md.update(it.toByteArray())
                    // Each certificate becomes an uppercase hex SHA-256 digest with no separators;
                    // for example, bytes 0x0A and 0xFF give 0AFF.
                    md.digest().joinToString("") { b -> "%02X".format(b) }
                }

                // Check if any of the current signatures match our allowed signatures
                return currentSignatures.any { current ->
                    AdsConfig.VALID_SIGNATURES.any { allowed ->
                        allowed.replace(":", "").equals(current, ignoreCase = true)
                    }
                }
            }
        } catch (e: Exception) {
            return false
        }
        return false
    }

    /**
     * Shows the security alert and closes the app when its button is pressed.
     */
    internal fun showTerminationDialog(activity : Activity?, threatDetail: String) {
        // Without a live activity there is nothing to host the dialog, so the app closes without
        // showing the reason.
        if (activity == null || activity.isFinishing || activity.isDestroyed) {
            forceCloseApp(null)
            return
        }

        try {
            // Context owned by the Activity is used. MaterialComponents theme is applied.
            val themedContext = ContextThemeWrapper(activity, R.style.Theme_MaterialComponents_Light_Dialog_Alert)
            val message = activity.getString(R.string.security_alert_message, threatDetail)
            
            // Being non-cancelable, the dialog cannot be dismissed with back or an outside tap, so
            // the close button is the only way out.
            val builder = MaterialAlertDialogBuilder(themedContext)
                .setTitle(R.string.security_alert_title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.security_alert_close) { _, _ -> forceCloseApp(activity) }
            
            builder.create().show()
        } catch (e : Exception) {
            Log.e(TAG, "Failed to show security dialog (Theme Error): ${e.message}")
            // If the dialog cannot be built or shown, the app still closes.
            forceCloseApp(activity)
        }
    }
}
