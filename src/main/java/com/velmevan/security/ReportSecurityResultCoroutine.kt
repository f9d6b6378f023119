package com.velmevan.security

import android.util.Log
import com.velmevan.ads.AdsManager

/**
 * Stores the verification result and shows the termination dialog when threats were found.
 */
internal suspend fun reportSecurityResult(securityThreats: List<String>) {
    // checkSecurity calls this on Dispatchers.Main, which showing the dialog needs; only an empty
    // list marks the environment verified.
    if (securityThreats.isEmpty()) {
        SecurityGuard.isEnvironmentVerified = true
        Log.i("SecurityGuard", "Environment Verified!")
    } else {
        SecurityGuard.isEnvironmentVerified = false
        val threatList = securityThreats.joinToString(", ")
        Log.e("SecurityGuard", "Security threat: $threatList")
        SecurityGuard.showTerminationDialog(AdsManager.currentActivity, threatList)
    }
}
