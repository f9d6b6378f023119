/*
 * Builds the plan buttons in code once the store has answered the price request. Each plan button
 * starts a purchase, and the activity closes once the user is premium. A last button opens
 * subscription management.
 */
package com.velmevan.payment

import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.velmevan.compasspro.R

/**
 * Premium screen: one button per plan, priced from the store when it answers, and a button to
 * manage the subscription.
 */
class PremiumActivity : AppCompatActivity() {

    /**
     * The list order fixes the button order; the lifetime plan is appended after these.
     */
    private val subscriptionPlans = listOf(
        VelmevanBilling.PLAN_1W to R.string.plan_1week,
        VelmevanBilling.PLAN_1M to R.string.plan_1month,
        VelmevanBilling.PLAN_3M to R.string.plan_3months,
        VelmevanBilling.PLAN_6M to R.string.plan_6months,
        VelmevanBilling.PLAN_12M to R.string.plan_12months
    )
    private val lifetimePlan = VelmevanBilling.PLAN_LIFE to R.string.plan_lifetime

    lateinit var planButtons: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        planButtons = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        setContentView(planButtons)
        // Subscription and lifetime IDs go in separate lists. The callback may run off the main
        // thread, so the view work is posted back to it.
        VelmevanBilling.fetchProductPrices(subscriptionPlans.map { it.first }, listOf(lifetimePlan.first)) {
            runOnUiThread { showPlans() }
        }
    }

    private fun showPlans() {
        // Clearing first means a repeated callback rebuilds the buttons instead of adding
        // duplicates.
        planButtons.removeAllViews()
        for ((planId, label) in subscriptionPlans + lifetimePlan) {
            // A plan with no price from the store shows only its label.
            val price = VelmevanBilling.productDetailsMap[planId]
            planButtons.addView(Button(this).apply {
                text = if (price != null) "${getString(label)} - $price" else getString(label)
                setOnClickListener {
                    VelmevanBilling.launchPurchase(this@PremiumActivity, planId) {
                        // The activity stays open when the purchase ends without premium, for
                        // example when it is cancelled.
                        if (VelmevanBilling.isPremium(this@PremiumActivity)) finish()
                    }
                }
            })
        }
        planButtons.addView(Button(this).apply {
            setText(R.string.manage_subscription)
            setOnClickListener { VelmevanBilling.openManageSubscription(this@PremiumActivity) }
        })
    }
}
