package com.velmevan.security

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Collects the security threats and reports them on the main thread.
 */
internal suspend fun checkSecurity(context: Context) {
    // Checks run off the main thread
    val securityThreats = SecurityGuard.getSecurityThreats(context)

    // Threat collection stays on the caller's dispatcher; only reporting switches to Main for UI
    // work.
    withContext(Dispatchers.Main) {
        reportSecurityResult(securityThreats)
    }
}
