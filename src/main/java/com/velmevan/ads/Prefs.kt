package com.velmevan.ads

import android.content.Context
import com.google.gson.Gson

/**
 * Ad setup stored in the app's SharedPreferences as JSON; null when nothing is stored.
 */
class Prefs(context: Context) {
    data class BannerConfig(val width: Int? = null, val height: Int? = null)
    data class Setup(val bannerConfig: BannerConfig? = null)

    val setup: Setup? = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        .getString(KEY_SETUP, null)?.let { Gson().fromJson(it, Setup::class.java) }

    companion object {
        const val PREFS_NAME = "ads_prefs"
        const val KEY_SETUP = "setup"
    }
}
