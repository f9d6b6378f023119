/*
 * Switches to the main thread and shows the update dialog only if the activity is still alive and
 * no update dialog is already showing.
 */
package com.velmevan.appupdate

import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun presentUpdateDialog(
    activity: AppCompatActivity,
    info: AppUpdateInfo
) {
    withContext(Dispatchers.Main) {
        if (!activity.isFinishing && !activity.isDestroyed && !AppUpdate.isDialogShowing) {
            AppUpdate.showUpdateDialog(activity, info)
        }
    }
}
