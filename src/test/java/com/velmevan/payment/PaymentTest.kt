/*
 * Robolectric tests for the premium screen and the purchase signature checks. The premium test
 * reaches PremiumActivity through the intent from MainActivity's menu. It then drives the screen
 * through the shared VelmevanBilling state, productDetailsMap prices and premiumAnswer, which
 * reset clears after every test. The signature tests run every store verifier over purchases
 * signed with a freshly generated key and over malformed input, expecting false each time.
 */
package com.velmevan.payment

import android.util.Base64
import android.widget.Button
import com.velmevan.compasspro.MainActivity
import com.velmevan.compasspro.R
import com.velmevan.payment.security.PurchaseVerifier
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.security.KeyPairGenerator
import java.security.Signature

@RunWith(RobolectricTestRunner::class)
class PaymentTest {

    @After
    fun reset() {
        // VelmevanBilling state is shared across tests, so prices and the premium answer must not
        // carry over to the next one.
        VelmevanBilling.productDetailsMap.clear()
        VelmevanBilling.premiumAnswer = false
    }

    // Premium screen
    @Test
    fun premiumScreenShowsOneButtonPerPlanAndStaysOpenWhileUnpaid() {
        // Only the one-month plan has a price, so only its label shows one; the other labels show
        // just the plan name.
        VelmevanBilling.productDetailsMap[VelmevanBilling.PLAN_1M] = "$2.99"
        // MainActivity without sensors starts no ads; its premium entry gives the intent
        val host = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(host).clickMenuItem(R.id.menu_premium)
        val a = Robolectric.buildActivity(PremiumActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val texts = (0 until a.planButtons.childCount).map { (a.planButtons.getChildAt(it) as Button).text.toString() }
        assertEquals(listOf("1 week", "1 month - $2.99", "3 months", "6 months", "12 months", "Lifetime", "Manage subscription"), texts)
        // While premiumAnswer is false, no button click finishes the screen; once it is true,
        // clicking the first button does.
        for (i in 0 until a.planButtons.childCount) {
            a.planButtons.getChildAt(i).performClick()
            assertFalse(a.isFinishing)
        }
        VelmevanBilling.premiumAnswer = true
        a.planButtons.getChildAt(0).performClick()
        assertTrue(a.isFinishing)
    }

    // Purchase signatures
    private val verifiers = listOf<(String, String) -> Boolean>(
        PurchaseVerifier::verifyGooglePurchase, PurchaseVerifier::verifyHonorPurchase,
        PurchaseVerifier::verifyHuaweiPurchase, PurchaseVerifier::verifyOneStorePurchase,
        PurchaseVerifier::verifySamsungPurchase
    )

    @Test
    fun signatureFromAnotherKeyIsRefusedByEveryStore() {
        val json = """{"productId":"ui_lifetime","purchaseState":0}"""
        // A new 2048-bit RSA key that no store issued: its signatures are well formed but must
        // fail under every store's key, for each of the three digest algorithms.
        val keys = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
        for (algorithm in listOf("SHA1withRSA", "SHA256withRSA", "SHA512withRSA")) {
            val sig = Signature.getInstance(algorithm).run {
                initSign(keys.private); update(json.toByteArray()); Base64.encodeToString(sign(), Base64.NO_WRAP)
            }
            verifiers.forEach { assertFalse(it(json, sig)) }
        }
    }

    @Test
    fun blankOrMalformedInputIsRefusedWithoutThrowing() {
        verifiers.forEach {
            // Empty JSON, a blank signature, a non-Base64 signature and a decodable but wrong one
            // must all give false; any exception would fail the test instead.
            assertFalse(it("", "c2ln"))
            assertFalse(it("{}", "  "))
            assertFalse(it("{}", "%%% not base64 %%%"))
            assertFalse(it("{}", "c2ln"))
        }
    }
}
