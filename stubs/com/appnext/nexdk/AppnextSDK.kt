/* Stand-in for the AppNext SDK (no served package): a plain local replacement. */
package com.appnext.nexdk

import android.content.Context

class AppnextSDK private constructor() {
    var context: Context? = null
    var consent: Boolean? = null

    fun initialize(context: Context) { this.context = context }
    fun setConsent(consent: Boolean) { this.consent = consent }

    companion object {
        val instance: AppnextSDK = AppnextSDK()
            @JvmName("instanceValue") get

        @JvmStatic
        fun getInstance(): AppnextSDK = instance
    }
}
