/*
 * Keeps per-ad-unit, per-placement strings (params, apps, filtered apps, postback), a global event
 * counter and a consent flag in one private SharedPreferences file. Each per-placement key is a
 * prefix followed by the AdUnitType's string form and the placement id. Every accessor catches any
 * Throwable, sends a CrashReport from a fire-and-forget IO coroutine on GlobalScope, and returns
 * at once with a fallback: an empty string, 0, false from setConsent, or true from hasConsent.
 * clearForNewSDK deletes the per-placement caches by key substring, while consent and the counter
 * stay.
 */
package com.appnext.nexdk.sharedpref

import android.content.Context
import com.appnext.nexdk.AppLogger
import com.appnext.nexdk.AppnextSDK
import com.appnext.nexdk.data.network.reports.model.CrashReport
import com.appnext.nexdk.data.repository.sendReport
import com.appnext.nexdk.domain.model.AdUnitType
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class SharedPrefsSource(
    private val context: Context,
    private val gson: Gson
) : IDataProvider {

    /**
     * Opened once at construction and shared by every method; all keys below live in this single
     * "SdkPrefs" file.
     */
    private val preferences = context.getSharedPreferences("SdkPrefs", Context.MODE_PRIVATE)

    override fun getParams(
        adUnitType: AdUnitType,
        placementId: String
    ): String = try {
        // The key is "params", then adUnitType, then placementId, joined with no separator. A
        // missing key yields the "" default, and a null result is also mapped to "", so callers
        // never see null.
        preferences.getString("params$adUnitType$placementId", "") ?: ""
    } catch (e: Throwable) {
        // The report runs on its own coroutine, so the caller gets "" right away and never waits
        // for the report to be sent or to fail.
        GlobalScope.launch(Dispatchers.IO) {
            sendReport(
                CrashReport(
                    errorPlace = "SharedPreferencesManager_getParams",
                    errorMessage = e.message.toString()
                )
            )
        }
        ""
    }

    override fun saveParams(
        params: String,
        adUnitType: AdUnitType,
        placementId: String
    ) {
        try {
            val editor = preferences.edit()
            // The log shows the parts of the key as a template, not the exact stored key string.
            AppLogger.i("saveParams", "key = params + $adUnitType + $placementId")
            editor.putString("params$adUnitType$placementId", params)
            // apply() updates the in-memory map at once and writes to disk in the background, so a
            // following getParams with the same arguments already sees the new value.
            editor.apply()
        } catch (e: Throwable) {
            GlobalScope.launch(Dispatchers.IO) {
                sendReport(
                    CrashReport(
                        errorPlace = "SharedPreferencesManager_saveParams",
                        errorMessage = e.message.toString()
                    )
                )
            }
        }
    }

    override fun clearParams(
        adUnitType: AdUnitType,
        placementId: String
    ) {
        try {
            val key = "params$adUnitType$placementId"
            // The editor is only opened when the key exists; with no matching key the method does
            // nothing and logs nothing.
            if (preferences.contains(key)) {
                val editor = preferences.edit()
                AppLogger.i("clear postback", "key = params + $adUnitType + $placementId")
                editor.remove(key).apply()
            }
        } catch (e: Throwable) {
            GlobalScope.launch(Dispatchers.IO) {
                sendReport(
                    CrashReport(
                        errorPlace = "SharedPreferencesManager_clearParams",
                        errorMessage = e.message.toString()
                    )
                )
            }
        }
    }

    override fun saveAppsNew(
        apps: String,
        adUnitType: AdUnitType,
        placementId: String
    ) {
        try {
            val editor = preferences.edit()
            AppLogger.i("saveAppsToCache", "key = apps + $adUnitType + $placementId")
            // Keys with the "apps" prefix are among those that clearForNewSDK later deletes.
            editor.putString("apps$adUnitType$placementId", apps)
            editor.apply()
        } catch (e: Throwable) {
            GlobalScope.launch(Dispatchers.IO) {
                sendReport(
                    CrashReport(
                        errorPlace = "SharedPreferencesManager_saveAppsToCache",
                        errorMessage = e.message.toString()
                    )
                )
            }
        }
    }

    override fun getAppsNew(
        adUnitType: AdUnitType,
        placementId: String
    ): String = try {
        // Read under the same "apps" key that saveAppsNew writes; returns "" if nothing was saved
        // for this pair.
        preferences.getString("apps$adUnitType$placementId", "") ?: ""
    } catch (e: Throwable) {
        GlobalScope.launch(Dispatchers.IO) {
            sendReport(
                CrashReport(
                    errorPlace = "SharedPreferencesManager_getAppsSentToWebViewFromCache",
                    errorMessage = e.message.toString()
                )
            )
        }
        ""
    }

    override fun getFilterAppsNew(
        adUnitType: AdUnitType,
        placementId: String
    ): String = try {
        // The prefix "filtered_apps_new" must match the one in saveAppsFilterNew exactly, or reads
        // return "".
        preferences.getString("filtered_apps_new$adUnitType$placementId", "") ?: ""
    } catch (e: Throwable) {
        GlobalScope.launch(Dispatchers.IO) {
            sendReport(
                CrashReport(
                    errorPlace = "SharedPreferencesManager_getAppsSentToWebViewFromCache",
                    errorMessage = e.message.toString()
                )
            )
        }
        ""
    }

    override fun saveAppsFilterNew(
        apps: String,
        adUnitType: AdUnitType,
        placementId: String
    ) {
        try {
            val editor = preferences.edit()
            AppLogger.i("saveAppsFilteredToCache", "key = filtered_apps_new + $adUnitType + $placementId")
            // The stored key also contains "apps", so clearForNewSDK removes it through that
            // substring as well.
            editor.putString("filtered_apps_new$adUnitType$placementId" , apps)
            editor.apply()
        } catch (e: Throwable) {
            GlobalScope.launch(Dispatchers.IO) {
                sendReport(
                    CrashReport(
                        errorPlace = "SharedPreferencesManager_saveAppsToCache",
                        errorMessage = e.message.toString()
                    )
                )
            }
        }
    }

    override fun getPostback(
        adUnitType: AdUnitType,
        placementId: String
    ): String = try {
        // Paired with savePostback and clearPostback, which build the same "postback" key; returns
        // "" when none is stored.
        preferences.getString("postback$adUnitType$placementId", "") ?: ""
    } catch (e: Throwable) {
        GlobalScope.launch(Dispatchers.IO) {
            sendReport(
                CrashReport(
                    errorPlace = "SharedPreferencesManager_getPostback",
                    errorMessage = e.message.toString()
                )
            )
        }
        ""
    }

    override fun savePostback(
        postback: String,
        adUnitType: AdUnitType,
        placementId: String
    ) {
        try {
            val editor = preferences.edit()
            AppLogger.i("saveAppsToCache", "key = postback + $adUnitType + $placementId")
            editor.putString("postback$adUnitType$placementId", postback)
            editor.apply()
        } catch (e: Throwable) {
            GlobalScope.launch(Dispatchers.IO) {
                sendReport(
                    CrashReport(
                        errorPlace = "SharedPreferencesManager_saveAppsToCache",
                        errorMessage = e.message.toString()
                    )
                )
            }
        }
    }

    override fun clearPostback(
        adUnitType: AdUnitType,
        placementId: String
    ) {
        try {
            // Built the same way as in savePostback, so only the postback for this exact ad unit
            // and placement is removed.
            val key = "postback$adUnitType$placementId"
            if (preferences.contains(key)) {
                val editor = preferences.edit()
                AppLogger.i("clear postback", "key = postback + $adUnitType + $placementId")
                editor.remove(key).apply()
            }
        } catch (e: Throwable) {
            GlobalScope.launch(Dispatchers.IO) {
                sendReport(
                    CrashReport(
                        errorPlace = "SharedPreferencesManager_clearPostback",
                        errorMessage = e.message.toString()
                    )
                )
            }
        }
    }

    /**
     * One counter for the whole SDK, not per placement; each call overwrites the last value.
     */
    override fun setEventCounter(counter: Int) {
        try {
            preferences.edit().putInt(EVENT_COUNTER, counter).apply()
        } catch (e: Throwable) {
            GlobalScope.launch(Dispatchers.IO) {
                sendReport(
                    CrashReport(
                        errorPlace = "SharedPreferencesManager_setEventCounter",
                        errorMessage = e.message.toString()
                    )
                )
            }
        }
    }

    override fun getEventCounter(): Int {
        return try {
            // Returns 0 until setEventCounter has stored a value.
            preferences?.getInt(EVENT_COUNTER, 0) ?: 0
        } catch (e: Throwable) {
            GlobalScope.launch(Dispatchers.IO) {
                sendReport(
                    CrashReport(
                        errorPlace = "SharedPreferencesManager_getEventCounter",
                        errorMessage = e.message.toString()
                    )
                )
            }
            0
        }
    }

    /**
     * Returns true only when both the write and the setGaid call finish without throwing.
     */
    override fun setConsent(consent: Boolean): Boolean {
        return try {
            val editor = preferences.edit()
            editor.putBoolean(CONSENT_KEY, consent)
            editor.apply()
            // The GAID is cleared whichever consent value is stored. If this call throws, the
            // consent value has already been applied, yet the method returns false.
            AppnextSDK.instance.setGaid(null)
            true
        } catch (e: Throwable) {
            GlobalScope.launch(Dispatchers.IO) {
                sendReport(
                    CrashReport(
                        errorPlace = "SharedPreferencesManager_setConsent",
                        errorMessage = e.message.toString()
                    )
                )
            }
            false
        }
    }

    override fun hasConsent(): Boolean {
        return try {
            // With no stored value, consent counts as granted; only a stored false from
            // setConsent(false) turns it off.
            preferences.getBoolean(CONSENT_KEY, true)
        } catch (e: Throwable) {
            GlobalScope.launch(Dispatchers.IO) {
                sendReport(
                    CrashReport(
                        errorPlace = "SharedPreferencesManager_hasConsent",
                        errorMessage = e.message.toString()
                    )
                )
            }
            // A read failure also resolves to granted, matching the default above.
            true
        }
    }

    /**
     * Unlike the other methods, a failure here is swallowed with no crash report, and keys removed
     * before the failure stay removed.
     */
    override fun clearForNewSDK() {
        try {
            AppLogger.d("SDK_NEW_VERSION_CHECK", "clearForNewSDK SharedPrefsSource")
            // Keys are gathered first and removed in a second pass, so removal never happens while
            // iterating the map returned by preferences.all.
            val toRemoveList = mutableListOf<String>()
            // Substring matching, not prefix matching, so any key containing one of these words is
            // removed; "user_consent" and "event_counter" contain none of them and survive.
            preferences.all.keys.forEach { key ->
                if (key.contains(APPS) || key.contains(POSTBACK) || key.contains(NEW_FILTERED_APPS) || key.contains(
                        PARAMS
                    )
                ) toRemoveList.add(key)
            }
            // Each key gets its own synchronous commit() on the calling thread, so n matching keys
            // mean n separate disk writes before the method returns.
            toRemoveList.forEach { key ->
                preferences.edit().remove(key).commit()
                AppLogger.d("SDK_NEW_VERSION_CHECK", "remove key :$key")
            }
        } catch (e: Throwable) {
        }
    }

    /**
     * Key names shared by the accessors and by the substring checks in clearForNewSDK; changing a
     * value here changes which stored entries those methods reach.
     */
    companion object {

        const val CONSENT_KEY = "user_consent"
        const val EVENT_COUNTER = "event_counter"
        const val APPS = "apps"
        const val POSTBACK = "postback"
        const val FILTERED_APPS = "filtered_apps"
        const val PARAMS = "params"
        const val NEW_FILTERED_APPS = "filtered_apps_new"
    }

}
