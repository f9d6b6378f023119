/*
 * Provides a billing facade whose queries answer at once from fixed values. Premium status comes
 * from the premiumAnswer flag, lifetime status is false, and billing never reports itself as
 * initializing. The query, price-fetch and purchase methods run their completion callbacks
 * immediately on the caller's thread, so callers continue without waiting. productDetailsMap stays
 * empty unless other code fills it.
 */
package com.velmevan.payment

import android.app.Activity
import android.content.Context
import android.content.Intent

object VelmevanBilling {
    // Product identifiers
    const val PLAN_1W = "ui_1week"
    const val PLAN_1M = "ui_1month"
    const val PLAN_3M = "ui_3months"
    const val PLAN_6M = "ui_6months"
    const val PLAN_12M = "ui_12months"
    const val PLAN_LIFE = "ui_lifetime"

    fun initialize(context: Context) {}

    @JvmStatic
    fun isBillingInitializing(): Boolean = false

    /** What the stand-in answers: unpaid, unless a test sets it. */
    @Volatile
    var premiumAnswer = false

    @JvmStatic
    fun isPremium(context: Context): Boolean = premiumAnswer

    @JvmStatic
    fun isLifetime(context: Context): Boolean = false

    @JvmStatic
    fun openManageSubscription(activity: Activity) {}

    @JvmStatic
    fun proceedIntent(intent: Intent) {}

    @JvmStatic
    fun queryActivePurchases(context: Context, onFinished: Runnable) {
        onFinished.run()
    }

    val productDetailsMap: MutableMap<String, String> = mutableMapOf()

    fun fetchProductPrices(
        subsUiIds: List<String>,
        inAppUiIds: List<String>,
        callback: () -> Unit
    ) {
        callback()
    }

    fun handleActivityResult(
        activity: Activity,
        requestCode: Int,
        intent: Intent?,
        onSuccess: () -> Unit
    ) {}

    fun launchPurchase(
        activity: Activity,
        uiProductId: String,
        onFinished: () -> Unit
    ) {
        onFinished()
    }
}
