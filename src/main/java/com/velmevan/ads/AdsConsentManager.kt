/*
 * Collects a user's ad privacy answers (age, GDPR consent and CCPA do-not-sell), stores them in
 * SharedPreferences and passes them to the ad SDKs. initialize loads the three saved statuses into
 * shared fields. handleUserConsentFlow either reports completion at once or shows an age gate
 * that, for users who accept it, leads to a GDPR or CCPA dialog chosen by country. Each button
 * handler saves through saveConsent, and every branch that a button ends calls
 * AdsManager.onConsentFlowComplete. applyPrivacySettings reads the fields as they stand when it
 * runs, so it reflects only what has already been loaded or saved.
 */
package com.velmevan.ads

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.telephony.TelephonyManager
import android.util.Log
import androidx.appcompat.app.AlertDialog
import androidx.core.content.edit
import com.applovin.sdk.AppLovinPrivacySettings
import com.appnext.nexdk.AppnextSDK
import com.velmevan.compasspro.R
import com.oneadmax.global.ONEAdMax
import com.tradplus.ads.open.TradPlusSdk
import java.util.Locale

object AdsConsentManager {

    private const val PREFS_NAME = "ads_manager_prefs"

    /**
     * Holds the dialog that showDialog last put on screen, so the caller can bold its positive
     * button and the next showDialog can dismiss it; each button handler clears it before
     * dismissing.
     */
    internal var currentDialog: AlertDialog? = null

    /**
     * Each status uses -1 for unknown. For gdpr, 1 means consent; for coppa, 1 means
     * age-restricted; for ccpa, 1 means do-not-sell. Values change only in initialize and
     * saveConsent.
     */
    var gdprConsentStatus: Int = -1
    var ccpaStatus: Int = -1
    var coppaStatus: Int = -1

    /**
     * Matched against the uppercased result of getUserCountry; a match sends the user to the GDPR
     * dialog instead of the CCPA dialog.
     */
    private val gdprCountryCodes: Set<String> by lazy {
        setOf(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE",
            "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT",
            "RO", "SK", "SI", "ES", "SE", "GB", "UK", "IS", "LI", "NO"
        )
    }

    /* -------------------------- Init -------------------------- */
    fun initialize(context: Context) {
        // Missing keys read as -1, so on a fresh install all three statuses stay unknown.
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        gdprConsentStatus = prefs.getInt("gdpr_status", -1)
        ccpaStatus = prefs.getInt("ccpa_status", -1)
        coppaStatus = prefs.getInt("coppa_status", -1)

        if (gdprConsentStatus != -1 || ccpaStatus != -1 || coppaStatus != -1) {
            logDebug("Consent status loaded from SharedPreferences: GDPR=$gdprConsentStatus, CCPA=$ccpaStatus, COPPA=$coppaStatus")
        } else {
            logDebug("Consent not found. Waiting for an Activity to become available.")
        }
    }

    fun handleUserConsentFlow(activity: Activity) {
        // Both age-gate buttons save coppa as 0 or 1, so a known coppa value means the age
        // question was answered and every dialog is skipped.
        if (coppaStatus != -1) {
            AdsManager.onConsentFlowComplete()
            return
        }

        logDebug("Starting consent flow for a new user.")
        // The same prefs object is passed down to every later handler, so all answers land in the
        // file that initialize reads.
        val prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        showAgeGateDialog(activity, prefs)
    }

    fun applyPrivacySettings(context: Context) {
        // SDK privacy calls must run on the main thread
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Re-posts the whole call to the main looper and returns, so the body below runs only
            // on the main thread.
            Handler(Looper.getMainLooper()).post { applyPrivacySettings(context) }
            return
        }

        val isUserAgeRestricted = coppaStatus == 1
        val hasGdprConsent = gdprConsentStatus == 1
        val doNotSell = ccpaStatus == 1
        // An age-restricted user never counts as consenting: with gdpr=1 and coppa=1,
        // hasGdprConsent is true but hasConsent is false.
        val hasConsent = hasGdprConsent && !isUserAgeRestricted

        // AppLovin
        try {
            // Each SDK has its own try block, so one failure does not stop the rest. AppLovin gets
            // consent true while gdpr is unknown and hasConsent once it is known; do-not-sell is
            // set only when ccpa is known.
            if (gdprConsentStatus != -1) {
                AppLovinPrivacySettings.setHasUserConsent(hasConsent)
            } else {
                AppLovinPrivacySettings.setHasUserConsent(true)
            }
            if (ccpaStatus != -1) {
                AppLovinPrivacySettings.setDoNotSell(doNotSell)
            }
            logDebug("Privacy Applied to Applovin→ HasUserConsent=$hasConsent, DoNotSell=$doNotSell")
        } catch (e: Exception) {
            Log.w("AdsConsentManager", "Applovinprivacy apply failed: ${e.message}")
        }

        // AppNext
        try {
            // AppNext always receives hasConsent, so an unknown gdpr status (-1) is passed as
            // false here.
            AppnextSDK.getInstance().setConsent(hasConsent)
            logDebug("Privacy Applied to AppNext → HasConsent=$hasConsent")
        } catch (e: Exception) {
            Log.w("AdsConsentManager", "AppNext privacy apply failed: ${e.message}")
        }


        // HiSavana
        logDebug("No specific privacy API for HiSavana. Relying on Main Network to pass consent.")

        // ONEAdMax
        try {
            // ONEAdMax gets the raw GDPR answer rather than hasConsent, with the age restriction
            // sent as a separate child-directed flag.
            ONEAdMax.gdprConsentAvailable(hasGdprConsent)
            ONEAdMax.tagForChildDirectedTreatment(context, isUserAgeRestricted)
            logDebug("Privacy Applied to OneAdMax → GDPR Consent Available=$hasGdprConsent, Is Child Directed=$isUserAgeRestricted")
        } catch (e: Exception) {
            Log.w("AdsConsentManager", "OneAdMax privacy apply failed: ${e.message}")
        }

        // TradPlus
        try {
            TradPlusSdk.setCOPPAIsAgeRestrictedUser(context, isUserAgeRestricted)
            if (gdprConsentStatus != -1) {
                // The GDPR value is inverted for TradPlus: consent 1 is sent as 0, and decline 0
                // is sent as 1.
                val gdprStatus = if (hasGdprConsent) 0 else 1
                TradPlusSdk.setGDPRDataCollection(context, gdprStatus)
            }
            if (ccpaStatus != -1) {
                TradPlusSdk.setCCPADoNotSell(context, doNotSell)
            }
            logDebug("Privacy Applied to TradPlus → IsAgeRestricted=$isUserAgeRestricted, GDPR=$gdprConsentStatus, CCPA_DoNotSell=$doNotSell")
        } catch (e: Exception) {
            Log.w("AdsConsentManager", "TradPlus privacy apply failed: ${e.message}")
        }

    }

    /* ---------------------- Age Gate ---------------------- */

    private fun showAgeGateDialog(activity: Activity, prefs: SharedPreferences) {
        val dialogBuilder = AlertDialog.Builder(activity)
            .setTitle(activity.getString(R.string.age_gate_title))
            .setMessage(activity.getString(R.string.age_gate_message))
            .setPositiveButton(activity.getString(R.string.age_gate_positive)) { dialog, which -> onAgeGateAccepted(prefs, activity, dialog, which) }
            .setNegativeButton(activity.getString(R.string.age_gate_negative)) { dialog, which -> onAgeGateDeclined(prefs, dialog, which) }

        // The positive button can only be styled after showDialog runs, because AlertDialog
        // creates its buttons when it is shown.
        showDialog(dialogBuilder,activity)
        currentDialog?.getButton(DialogInterface.BUTTON_POSITIVE)?.setTypeface(Typeface.DEFAULT_BOLD)

    }

    /**
     * Records an adult (coppa 0) and keeps the other statuses, then moves on to the regional
     * question, which reports completion itself.
     */
    private fun onAgeGateAccepted(prefs:SharedPreferences, activity:Activity, dialog:DialogInterface, which:Int) {
        currentDialog = null // Reset currentDialog reference
        saveConsent(prefs,gdpr = gdprConsentStatus, coppa = 0, ccpa = ccpaStatus)
        dialog.dismiss() // Explicitly dismiss the dialog
        requestPrivacyConsentIfNeeded(activity, prefs)
    }

    private fun onAgeGateDeclined(prefs:SharedPreferences, dialog:DialogInterface, which:Int) {
        currentDialog = null // Reset currentDialog reference
        // An under-age answer also stores no GDPR consent and do-not-sell, then ends the flow
        // without any regional dialog.
        saveConsent(prefs,gdpr = 0, coppa = 1, ccpa = 1)
        dialog.dismiss() // Explicitly dismiss the dialog
        AdsManager.onConsentFlowComplete()
    }

    /* ---------------------- Privacy Consent ---------------------- */
    private fun requestPrivacyConsentIfNeeded(activity: Activity, prefs: SharedPreferences) {
        // Example: a SIM country of "de" becomes "DE" and leads to the GDPR dialog, "us" leads to
        // the CCPA dialog, and "jp" falls to the else branch.
        val country = getUserCountry(activity).uppercase(Locale.ROOT)
        val isGdprZone = gdprCountryCodes.contains(country)
        val isCcpaRegion = country == "US"

        when {
            isGdprZone -> showGdprConsentDialog(activity, prefs)
            isCcpaRegion -> showCcpaConsentDialog(activity, prefs)
            else -> {
                // Outside both regions, no dialog is shown: consent (1) and not-opted-out (0) are
                // saved directly.
                saveConsent(prefs, gdpr = 1, coppa = coppaStatus, ccpa = 0)
                AdsManager.onConsentFlowComplete()
            }
        }
    }

    private fun showDialog(
        builder: AlertDialog.Builder, activity: Activity? = null
    ) {
        // With no usable activity, nothing is shown and no button handler can run for this step.
        if (activity == null || activity.isFinishing || activity.isDestroyed) return
        try {
            // Dismisses any stored dialog so only one consent dialog is on screen; a failure here
            // is only logged and the new dialog is still built.
            currentDialog?.let { dialog ->
                if (dialog.isShowing) {
                    dialog.dismiss()
                }
            }
        } catch (t: Throwable) {
            Log.w("AdsConsentManager", "Safe dismiss failed: ${t.message}")
        }

        // Each consent question needs an answer: back and outside taps do not close the dialog, so
        // the flow always goes on through a button.
        val newDialog = builder.setCancelable(false).create()
        if (!activity.isFinishing && !activity.isDestroyed) {
            newDialog.show()
            // Stored only once shown, so a dialog of a finished activity is not kept.
            currentDialog = newDialog
        }

    }

    private fun showGdprConsentDialog(activity: Activity, prefs: SharedPreferences) {
        val dialogBuilder = AlertDialog.Builder(activity)
            .setTitle(activity.getString(R.string.gdpr_title))
            .setMessage(activity.getString(R.string.gdpr_message))
            .setPositiveButton(activity.getString(R.string.gdpr_accept)) { dialog, which -> onGdprAccept(prefs, dialog, which) }
            .setNegativeButton(activity.getString(R.string.gdpr_decline)) { dialog, which -> onGdprDecline(prefs, dialog, which) }

        showDialog(dialogBuilder, activity)
        currentDialog?.getButton(DialogInterface.BUTTON_POSITIVE)?.setTypeface(Typeface.DEFAULT_BOLD)

    }


    /**
     * Saves consent and keeps the other statuses. Completion is reported before the dialog is
     * dismissed.
     */
    private fun onGdprAccept(prefs:SharedPreferences,dialog:DialogInterface,which:Int){
        currentDialog = null
        saveConsent(prefs,gdpr = 1, coppa = coppaStatus, ccpa = ccpaStatus)
        AdsManager.onConsentFlowComplete()
        dialog.dismiss()
    }
    /**
     * Saves a GDPR refusal (0) and keeps the other statuses.
     */
    private fun onGdprDecline(prefs:SharedPreferences,dialog:DialogInterface,which:Int)  {
        currentDialog = null

        saveConsent(prefs,gdpr = 0, coppa = coppaStatus, ccpa = ccpaStatus)
        AdsManager.onConsentFlowComplete()
        dialog.dismiss()
    }

    /* ---------------------- CCPA -------------------------------- */
    private fun showCcpaConsentDialog(activity: Activity, prefs: SharedPreferences) {
        val dialogBuilder = AlertDialog.Builder(activity)
            .setTitle(activity.getString(R.string.ccpa_title))
            .setMessage(activity.getString(R.string.ccpa_message))
            .setPositiveButton(activity.getString(R.string.ccpa_allow)) { dialog, which -> onCcpaAllow(prefs, dialog, which) }
            .setNegativeButton(activity.getString(R.string.ccpa_opt_out)) { dialog, which -> onCcpaOptOut(prefs, dialog, which) }


        showDialog(dialogBuilder, activity)
        currentDialog?.getButton(DialogInterface.BUTTON_POSITIVE)?.setTypeface(Typeface.DEFAULT_BOLD)

    }

    /**
     * Only ccpa changes here (0 for allow, 1 for opt-out); gdpr and coppa keep their current
     * values.
     */
    private fun onCcpaAllow(prefs:SharedPreferences,dialog:DialogInterface,which:Int){
        currentDialog = null
        saveConsent(prefs,gdpr = gdprConsentStatus, coppa = coppaStatus, ccpa = 0)
        AdsManager.onConsentFlowComplete()
        dialog.dismiss()
    }
    private fun onCcpaOptOut(prefs:SharedPreferences,dialog:DialogInterface,which:Int) {
        currentDialog = null
        saveConsent(prefs,gdpr = gdprConsentStatus, coppa = coppaStatus, ccpa = 1)
        AdsManager.onConsentFlowComplete()
        dialog.dismiss()

    }

    /* ---------------------- Helpers ----------------------------- */
    private fun saveConsent(
        prefs: SharedPreferences,
        gdpr: Int = gdprConsentStatus,
        coppa: Int = coppaStatus,
        ccpa: Int = ccpaStatus
    ) {
        // Updates the three fields together under a lock on the object. A -1 value is set on the
        // field but not written, so any earlier stored value for that key remains in the file and
        // is loaded again on the next initialize.
        synchronized(AdsConsentManager) {
            this.gdprConsentStatus = gdpr
            this.coppaStatus = coppa
            this.ccpaStatus = ccpa
            // The KTX edit block applies its changes asynchronously by default.
            prefs.edit {
                if (gdpr != -1) putInt("gdpr_status", gdpr)
                if (coppa != -1) putInt("coppa_status", coppa)
                if (ccpa != -1) putInt("ccpa_status", ccpa)
            }
            logDebug("Consent updated: GDPR=$gdpr, COPPA=$coppa, CCPA=$ccpa")
        }
    }

    private fun getUserCountry(context: Context): String {
        try {
            // Tries the SIM country first, then the network country, accepting each only when it
            // is exactly two characters; any exception falls through to the locale.
            val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            val sim = tm.simCountryIso
            if (!sim.isNullOrEmpty() && sim.length == 2) return sim
            val net = tm.networkCountryIso
            if (!net.isNullOrEmpty() && net.length == 2) return net
        } catch (e: Exception) {
            logDebug("Cannot get country from TelephonyManager: ${e.message}")
        }
        // Falls back to the default locale's country; a blank country becomes "us", which leads to
        // the CCPA dialog.
        return Locale.getDefault().country.ifBlank { "us" }
    }

    // Debug logging is disabled in this build
    private fun logDebug(message: String) {
    }
}
