/*
 * Waits half a second, then fetches a map of update entries, retrying up to three times, and takes
 * the entry under AppUpdate.APP_KEY. When that entry's versionCode exceeds the installed one, the
 * dialog is shown on the main dispatcher if the update is forced or the stored last-popup time is
 * at least a day old. Every failure ends in a log line instead of propagating.
 */
package com.velmevan.appupdate

import android.content.Context
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

// Coroutine version check: fetches the update JSON (up to three attempts) and shows the update dialog when needed
suspend fun checkForUpdate(activity: AppCompatActivity) {
    try {
        delay(500)
        // Stops early if the activity closed during the delay.
        if (activity.isFinishing || activity.isDestroyed) return

        var updates: Map<String, AppUpdateInfo>? = null
        for (attempt in 1..3) {
            try {
                updates = AppUpdate.apiService.fetchUpdates()
                break
            } catch (e: Exception) {
                // Earlier failures wait two seconds; the third reaches the outer catch.
                if (attempt == 3) throw e
                delay(2000)
            }
        }

        val update = updates?.get(AppUpdate.APP_KEY)
        if (update == null) {
            Log.e("AppUpdate", "Key " + AppUpdate.APP_KEY + " not found in update JSON.")
            return
        }

        val currentVersionCode = AppUpdate.getCurrentVersionCode(activity)
        if (update.versionCode > currentVersionCode) {
            val prefs = activity.getSharedPreferences(AppUpdate.PREFS_NAME, Context.MODE_PRIVATE)
            val lastPopupTime = prefs.getLong(AppUpdate.KEY_LAST_UPDATE_CHECK, 0)
            val now = System.currentTimeMillis()
            val oneDayMs = 24L * 60 * 60 * 1000
            // Example: a missing timestamp reads as 0, so the elapsed time far exceeds 86,400,000
            // ms and the dialog is not suppressed.
            val isAlreadyShownWithin24Hours = now - lastPopupTime < oneDayMs

            if (update.isForceUpdate || !isAlreadyShownWithin24Hours) {
                // Dialog work is switched to the main thread.
                withContext(Dispatchers.Main) {
                    presentUpdateDialog(activity, update)
                }
            }
        }
    } catch (e: Exception) {
        Log.e("AppUpdate", "Update verification failed: " + e.message)
    }
}
