/*
 * Shows the coin-pack purchase screen and drives one payment at a time from card tap to result.
 * Tapping a pack calls startPayment, which asks the view model for a session and order id and then
 * opens PaymentWebViewActivity for a result. The result callback turns the returned extras into a
 * status string and hands it back to the view model. The local processingPackId, together with the
 * view model's loading and payment flags, keeps the other cards disabled. When paymentCompleted
 * turns true, the screen waits briefly and then navigates back.
 */
package com.telvifen.app.ui.screens

import android.app.Activity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telvifen.app.data.model.CoinPackOffer
import com.telvifen.app.payment.PaymentWebViewActivity
import com.telvifen.app.ui.components.PullRefreshLayout
import com.telvifen.app.ui.theme.Orange600
import com.telvifen.app.ui.theme.orange800
import com.telvifen.app.ui.theme.success
import com.telvifen.app.ui.viewmodel.AppViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// Only "success" also requires RESULT_OK; "failed" and "timeout" are taken from the extra
// whatever the result code is. For example, RESULT_OK with status "SUCCESS" gives
// "success", RESULT_CANCELED with "failed" gives "failed", and a missing extra gives
// "cancelled".
internal fun paymentResultStatus(result: ActivityResult) = when {
    result.resultCode == Activity.RESULT_OK &&
        result.data?.getStringExtra("status")
            ?.equals("success", ignoreCase = true) == true -> "success"
    result.data?.getStringExtra("status")?.lowercase() == "failed" -> "failed"
    result.data?.getStringExtra("status")?.lowercase() == "timeout" -> "timeout"
    else -> "cancelled"
}

@Composable
fun AddMoneyScreen(viewModel: AppViewModel, onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val coinPacks by viewModel.coinPacks.collectAsState()
    val isRefreshing by viewModel.isRefreshing.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    val paymentInProgress by viewModel.paymentInProgress.collectAsState()
    val errorMessage by viewModel.errorMessage.collectAsState()
    val paymentCompleted by viewModel.paymentCompleted.collectAsState()
    // Holds the id of the pack whose purchase is in flight; 0 means none, so the guards below test
    // it with > 0 and <= 0.
    var processingPackId by remember { mutableIntStateOf(0) }
    // Runs when the payment activity finishes, whatever the outcome, so it always clears
    // processingPackId and re-enables the cards before reporting the result.
    val paymentWebViewLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult(),
    ) { result ->
        processingPackId = 0
        val resultStatus = paymentResultStatus(result)
        // A missing order_id extra is passed on as an empty string rather than null.
        viewModel.handlePaymentWebViewResult(resultStatus, result.data?.getStringExtra("order_id").orEmpty())
    }

    // This local function reads the collected state values at call time, so its guard matches the
    // enabled flag given to each card.
    fun startPayment(offer: CoinPackOffer) {
        // Only one purchase may run at a time.
        if (isLoading || paymentInProgress || processingPackId > 0) return
        scope.launch {
            viewModel.clearError()
            // Set before the suspending request so the tapped card shows its spinner and every
            // card disables while the session is being created.
            processingPackId = offer.id
            // The successful result is destructured into a session id and an order id. On success
            // processingPackId stays set until the activity result callback clears it.
            viewModel.startCoinPurchase(offer.id)
                .onSuccess { (sessionId, orderId) ->
                    paymentWebViewLauncher.launch(PaymentWebViewActivity.intent(context, sessionId, orderId))
                }
                .onFailure {
                    // Without this reset, a failed session request would leave every card
                    // disabled, because nothing else clears the id in this path.
                    processingPackId = 0
                }
        }
    }

    // The Unit key makes this run once each time the screen enters composition, loading the offers
    // and balance.
    LaunchedEffect(Unit) {
        viewModel.loadWalletOffers()
        viewModel.loadBalance()
    }
    // Keyed on the flag, so it restarts whenever the flag changes. The flag is cleared before
    // onBack so that re-entering the screen does not see a stale true and leave again at once.
    LaunchedEffect(paymentCompleted) {
        if (paymentCompleted) {
            // Keeps the screen visible for 1.2 seconds before leaving.
            delay(1200)
            viewModel.clearPaymentCompleted()
            onBack()
        }
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = {},
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, null)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.background,
                ),
            )
        },
    ) { innerPadding ->
        PullRefreshLayout(
            isRefreshing = isRefreshing,
            onRefresh = { viewModel.refreshWallet() },
            modifier = Modifier
                .padding(innerPadding)
                .fillMaxSize()
        ) {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.spacedBy(14.dp),
            ) {

                item {
                    PaylogicFlowCard()
                }

                item { CoinPurchaseQuickStatsRow() }

                // A failed session request, payment or offers load shows its message here, above
                // the packs or the empty-state card that points to it.
                errorMessage?.let { message ->
                    item { Text(message, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(horizontal = 4.dp)) }
                }

                // When no packs are loaded, one message card replaces the whole pack list.
                if (coinPacks.isEmpty()) {
                    item {
                        Card(
                            shape = RoundedCornerShape(24.dp),
                            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
                        ) {
                            Text(
                                text = "Coin payment ke liye available packages load nahi huye. Upar error message dekh kar retry karein.",
                                modifier = Modifier.padding(20.dp),
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                    }
                } else {
                    // Keying by offer id keeps each card's identity stable when a refresh reorders
                    // or replaces the list.
                    items(coinPacks, key = { it.id }) { offer ->
                        PurchaseOfferCard(
                            pack = offer,
                            isProcessing = processingPackId == offer.id,
                            enabled = !isLoading && !paymentInProgress && processingPackId <= 0,
                            onClick = { startPayment(offer) },
                        )
                    }
                }
            }
        }
    }
}

@Composable
internal fun PurchaseOfferCard(
    pack: CoinPackOffer,
    isProcessing: Boolean,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    // With enabled false, the card ignores clicks, so onClick can only fire while no purchase is
    // running.
    Card(
        enabled = enabled,
        onClick = onClick,
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {

            Box(
                modifier = Modifier
                    .size(52.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(Orange600.copy(alpha = 0.12f)),
                contentAlignment = Alignment.Center,
            ) {
                // Only the card whose id matches processingPackId swaps its payment icon for a
                // spinner.
                if (isProcessing) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(24.dp),
                        color = Orange600,
                        strokeWidth = 2.dp,
                    )
                } else {
                    Icon(
                        imageVector = Icons.Filled.Payments,
                        contentDescription = null,
                        modifier = Modifier.size(28.dp),
                        tint = Orange600,
                    )
                }
            }

            Spacer(Modifier.width(12.dp))

            Column(Modifier.weight(1f)) {
                Text(pack.title, fontWeight = FontWeight.Bold, fontSize = 15.sp)
                // A blank subtitle falls back to a computed line. For example, amountInr 99.9 with
                // totalCoins 110 shows "99 INR = 110 COINS", because toInt truncates the amount.
                Text(
                    if (pack.subtitle.isBlank()) {
                        "${pack.amountInr.toInt()} INR = ${pack.totalCoins} COINS"
                    } else {
                        pack.subtitle
                    },
                    color = success,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                // A positive bonus replaces the UPI hint line, so each card shows exactly one of
                // the two lines.
                if (pack.bonusCoins > 0) {
                    Text(
                        "Includes +${pack.bonusCoins} bonus coins",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 11.sp,
                    )
                } else {
                    Text(
                        "[ Instant UPI payment ]",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 11.sp,
                    )
                }
            }

            // The price badge uses the same truncated amount as the fallback subtitle, so the two
            // figures always agree.
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(12.dp))
                    .background(
                        Brush.horizontalGradient(listOf(Orange600, orange800))
                    )
                    .padding(horizontal = 14.dp, vertical = 10.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = "${pack.amountInr.toInt()} INR",
                    color = Color.White,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
    }
}
