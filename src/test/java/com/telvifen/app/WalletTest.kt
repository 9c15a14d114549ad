/*
 * Drives the coin-purchase flow through the UI and the view model. buyStarterPack logs in, opens
 * the wallet, picks the Starter Pack and captures the intent the app starts for a result. Each
 * test then hands the activity a different payment result and checks the balance, the error
 * message and the progress flags.
 */
package com.telvifen.app

import android.app.Activity
import android.content.Intent
import com.telvifen.app.payment.PaymentWebViewActivity
import com.telvifen.stub.StubServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class WalletTest : AppTestBase() {
    private fun buyStarterPack(): Intent {
        login()
        click("Wallet")
        waitFor("120 Coins")
        waitFor("Best Packs To Buy")
        click("Add Coins")
        click("Starter Pack")
        // Polls with peek, which leaves the intent queued, because the pack click starts the
        // activity asynchronously.
        compose.waitUntil(10_000) { shadowOf(compose.activity).peekNextStartedActivityForResult() != null }
        return shadowOf(compose.activity).nextStartedActivityForResult.intent
    }

    @Test
    fun billingStandInAnswersUnpaidAndNothingIsCredited() {
        val payment = buyStarterPack()
        // Only create runs, so the result the activity sets during onCreate is what gets checked.
        val gateway = Robolectric.buildActivity(PaymentWebViewActivity::class.java, payment).create().get()
        val answer = shadowOf(gateway)
        assertEquals(Activity.RESULT_CANCELED, answer.resultCode)
        // The result goes back with the captured intent, so it reaches the launcher that started
        // it.
        compose.runOnUiThread { shadowOf(compose.activity).receiveResult(payment, answer.resultCode, answer.resultIntent) }
        compose.waitUntil(10_000) { viewModel.errorMessage.value != null }
        assertEquals("Payment failed", viewModel.errorMessage.value)
        waitFor("Payment failed")
        // The delta of 0.0 demands the balance stay at exactly 100.
        assertEquals(100.0, viewModel.balance.value, 0.0)
        assertEquals(false, viewModel.paymentInProgress.value)
    }

    @Test
    fun paidOrderCreditsTheCoinsOnceAndReturnsToTheWallet() {
        val payment = buyStarterPack()
        val orderId = payment.getStringExtra("order_id")!!
        // The test plays the gateway reporting this order paid.
        StubServer.paidOrders += orderId
        val paid = Intent().putExtra("status", "success").putExtra("order_id", orderId)
        compose.runOnUiThread { shadowOf(compose.activity).receiveResult(payment, Activity.RESULT_OK, paid) }
        waitFor("Total Coins")
        // 110 is 100 plus the Starter Pack's totalCoins of 10, with its bonusCoins of 0.
        assertEquals(110.0, viewModel.balance.value, 0.0)
        // Verifying the same order again must not add another 10: StubServer's verify credits only
        // while order.credited is false.
        viewModel.handlePaymentWebViewResult("success", orderId)
        compose.waitUntil(10_000) { !viewModel.isLoading.value }
        assertEquals(110.0, viewModel.balance.value, 0.0)
    }

    @Test
    fun successWithoutGatewayConfirmationIsNotCredited() {
        val payment = buyStarterPack()
        // The order is never added to paidOrders, so verify answers "pending".
        val claimed = Intent().putExtra("status", "success").putExtra("order_id", payment.getStringExtra("order_id"))
        compose.runOnUiThread { shadowOf(compose.activity).receiveResult(payment, Activity.RESULT_OK, claimed) }
        compose.waitUntil(10_000) { viewModel.errorMessage.value != null }
        assertEquals("Payment not confirmed", viewModel.errorMessage.value)
        assertEquals(100.0, viewModel.balance.value, 0.0)
    }

    @Test
    fun transactionHistoryOpensFromProfile() {
        login()
        openProfileTab()
        click("Transaction History")
        // Matches the seeded "Welcome pack" note as a substring of a longer history line.
        waitFor("Welcome pack", substring = true)
    }
}
