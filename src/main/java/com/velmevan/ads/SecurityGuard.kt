package com.velmevan.ads

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Debug
import android.util.Log
import androidx.appcompat.app.AlertDialog
import com.velmevan.compasspro.R
import com.scottyab.rootbeer.RootBeer
import java.security.MessageDigest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A centralized object responsible for performing security checks on the device.
 * If a threat is detected, it will terminate the application.
 */
object SecurityGuard {

    private const val TAG = "SecurityGuard"
    private const val OFFICIAL_PACKAGE_NAME = "com.velmevan.compasspro"

    /**
     * Performs all security checks. If any check fails, it terminates the app process.
     *
     * @param context The application context.
     */
    fun check(context: Context) {
        // The checks run off the main thread. The result is handled on Main because the dialog
        // needs the UI thread.
        CoroutineScope(Dispatchers.IO).launch {
            // Every check runs, so the report lists all reasons found, not just the first.
            val threats = getSecurityThreats(context)
            withContext(Dispatchers.Main) {
                if (threats.isEmpty()) {
                    Log.i(TAG, "Environment is secure. App can continue.")
                } else {
                    val threatReport = threats.joinToString(", ")
                    Log.e(TAG, "Security threat detected! Reason: $threatReport. Terminating app.")

                    // Try to show dialog first
                    val activity = AdsManager.currentActivity
                    // With no live activity, this exits at once without showing a dialog.
                    showTerminationDialog(activity, threatReport)
                    // If dialog isn't possible, forceCloseApp(null) is called
                }
            }
        }
    }

    /**
     * Runs all security checks and returns a list of detected threats.
     *
     * @param context The application context.
     * @return A list of strings describing detected threats, or an empty list if the environment is secure.
     */
    private fun getSecurityThreats(context: Context): List<String> {
        val detectedThreats = mutableListOf<String>()

        if (RootBeer(context).isRooted) {
            detectedThreats.add("Rooted Device")
        }
        if (isEmulator()) {
            detectedThreats.add("Emulator")
        }
        if (Debug.isDebuggerConnected()) {
            detectedThreats.add("Debugger Attached")
        }
        // A rebuilt copy under another application id fails here, whatever its signature.
        if (context.packageName != OFFICIAL_PACKAGE_NAME) {
            detectedThreats.add("Invalid Package Name")
        }
        if (!isSignatureValid(context)) {
            detectedThreats.add("App Modified (Signature)")
        }
        return detectedThreats
    }


    /**
     * Verifies that the app's signature matches one of the provided valid signatures.
     * This helps detect if the app has been repackaged and re-signed.
     */
    @SuppressLint("PackageManagerGetSignatures")
    private fun isSignatureValid(context: Context): Boolean {
        // Если список пустой или содержит "YOUR_", считаем проверку проваленной
        if (AdsConfig.VALID_SIGNATURES.isEmpty() || AdsConfig.VALID_SIGNATURES.first().contains("YOUR_")) {
            // No configured hashes, or a first entry containing "YOUR_", counts as a failed check,
            // so the app reports itself as modified.
            return false
        }

        // Any exception while reading signatures is treated as an invalid signature.
        try {
            val packageManager = context.packageManager
            // API 28 and newer read signingInfo, while older versions use the deprecated
            // signatures field. Either result may be null or empty.
            val installedPackageInfo = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                // Use the modern way for Android 9 (Pie) and newer
                packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNING_CERTIFICATES)
                    .signingInfo
                    ?.apkContentsSigners // Returns Array<Signature>?
            } else {
                // Use the deprecated but compatible way for older APIs
                @Suppress("DEPRECATION")
                packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES)
                    .signatures // Returns Array<Signature>?
            }

            // Если подпись недоступна
            if (installedPackageInfo.isNullOrEmpty()) return false

            // Вычисляем хеши
            val actualSignatureHashes = installedPackageInfo.map { signature ->
                val digest = MessageDigest.getInstance("SHA-256")
                digest.update(signature.toByteArray()) // Получаем байты сертификата

                // SHA-256 gives 32 bytes, so the result is 64 uppercase hex characters; for
                // example, byte 0x1A becomes "1A". Configured hashes may contain colons, as in
                // "AB:CD:...", and are compared ignoring case.
                digest.digest().joinToString(separator = "", transform = {
                    // Форматируем байт как HEX-строку (два символа, например, "1A")
                    "%02X".format(it)
                })
            }

            // СРАВНИВАЕМ АКТУАЛЬНЫЕ ХЕШИ СО ЗНАЧЕНИЯМИ ИЗ КОНФИГА
            return actualSignatureHashes.any { actualHash ->
                AdsConfig.VALID_SIGNATURES.any { validHash ->
                    // Сравниваем СФОРМАТИРОВАННЫЙ хеш (актуальный)
                    // с ЭТАЛОНОМ из конфига, удаляя в нем разделители перед сравнением.
                    validHash.replace(":", "").equals(actualHash, ignoreCase = true)
                }
            }

        } catch (e: Exception) {
            // Если произошла какая-либо ошибка (например, пакет не читается), считаем проверку проваленной
            return false
        }
    }

    /**
     * Checks for common signs that the app is running on an emulator.
     */
    private fun isEmulator(): Boolean {
        // Any one match marks the device as an emulator.
        return Build.FINGERPRINT.startsWith("generic") ||
                Build.FINGERPRINT.startsWith("unknown") ||
                Build.MODEL.contains("google_sdk") ||
                Build.MODEL.contains("Emulator") ||
                Build.MODEL.contains("Android SDK built for x86") ||
                Build.MANUFACTURER.contains("Genymotion") ||
                (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")) ||
                "google_sdk" == Build.PRODUCT
    }

    /**
     * Displays a non-dismissible dialog about the security threat
     * and provides an "Exit" button.
     */
    private fun showTerminationDialog(activity: Activity?, reason: String) {
        // Only show the dialog if the Activity is alive and kicking
        if (activity == null || activity.isFinishing) {
            // This exits without finishing any activities, since there is none to finish.
            forceCloseApp(null) // Cannot show dialog, so force close immediately
            return
        }

        val message = activity.getString(R.string.security_alert_message, reason)

        val builder = AlertDialog.Builder(activity)
            .setTitle(R.string.security_alert_title)
            .setMessage(message)
            .setCancelable(false) // Prevent dismissing by back press or outside touch
            .setPositiveButton(R.string.security_btn_exit) { _, _ ->
                forceCloseApp(activity) // Pass activity to allow finishAffinity
            }

        // The app keeps running until Exit is tapped, since the dialog cannot be dismissed any
        // other way.
        builder.create().show()
    }

    /**
     * Performs the final termination of the application process.
     * Uses finishAffinity if possible for a cleaner exit, then System.exit.
     *
     * @param activity The current Activity (can be null).
     */
    private fun forceCloseApp(activity: Activity?) {
        // finishAffinity() ensures all activities in the task are finished
        activity?.finishAffinity()

        // System.exit(0) remains for hard crash safety. This will end the JVM.
        kotlin.system.exitProcess(0)
    }
}
