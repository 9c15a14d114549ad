/*
 * Stand-in for the payment gateway's web checkout. The real gateway is a billing service that is
 * not part of this project, so this screen takes no payment: it answers every order as unpaid,
 * finishing with RESULT_CANCELED, status "failed" and the order id it was given.
 */
package com.telvifen.app.payment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

class PaymentWebViewActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setResult(
            RESULT_CANCELED,
            Intent().putExtra("status", "failed").putExtra("order_id", intent.getStringExtra(EXTRA_ORDER_ID)),
        )
        finish()
    }

    companion object {
        const val EXTRA_SESSION_ID = "session_id"
        const val EXTRA_ORDER_ID = "order_id"

        fun intent(context: Context, sessionId: String, orderId: String): Intent =
            Intent(context, PaymentWebViewActivity::class.java)
                .putExtra(EXTRA_SESSION_ID, sessionId)
                .putExtra(EXTRA_ORDER_ID, orderId)
    }
}
