/*
 * The wallet tab around WalletScreenContent, its rows, the pieces the add-money screens show, and
 * the transaction history.
 */
package com.telvifen.app.ui.screens

import android.content.Context
import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telvifen.app.data.CoinConfig
import com.telvifen.app.data.model.CoinPackOffer
import com.telvifen.app.payment.PaymentWebViewActivity
import com.telvifen.app.ui.components.ClashyMainTopBar
import com.telvifen.app.ui.theme.Danger
import com.telvifen.app.ui.theme.GoldCoin
import com.telvifen.app.ui.theme.Orange600
import com.telvifen.app.ui.theme.success
import com.telvifen.app.ui.viewmodel.AppViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * user and balance are kept as State objects instead of delegated values because balance is passed
 * on as a State. packs is delegated because it is only read here.
 */
@Composable
fun WalletScreen(
    viewModel: AppViewModel,
    onHistory: () -> Unit,
    onAddMoney: () -> Unit,
    onWithdraw: () -> Unit,
    onSupport: () -> Unit,
) {
    val user = viewModel.currentUser.collectAsState()
    val balance = viewModel.balance.collectAsState()
    val packs by viewModel.coinPacks.collectAsState()
    // Keyed on Unit, so it runs each time the screen enters composition but not on recompositions.
    // Both loads go through run(null), so they leave isLoading alone.
    LaunchedEffect(Unit) {
        viewModel.loadBalance()
        viewModel.loadWalletOffers()
    }
    // Example: with deposit 50.0, winnings 20.0 and bonus 10.0 the total is 80.0. Before the user
    // loads, only the balance counts.
    val total = totalCoins(user.value, balance.value)
    Column(Modifier.fillMaxSize()) {
        // "Player" is shown until currentUser holds a user. The trailing block passed here is
        // empty.
        ClashyMainTopBar(user.value?.username ?: "Player", total, onSupport) {}
        // Only packs with a positive bonus are passed on as bestPacks, so a pack with bonusCoins 0
        // stays in coinPacks but is left out here.
        WalletScreenContent(
            totalCoins = total,
            onNavigateToHistory = onHistory,
            onNavigateToAddCoins = onAddMoney,
            onNavigateToWithdraw = onWithdraw,
            balance = balance,
            winnings = user.value?.winnings ?: 0.0,
            bonusCoins = user.value?.bonusCoins ?: 0.0,
            bestPacks = packs.filter { it.bonusCoins > 0 },
        )
    }
}

/**
 * The buttons only call the given callbacks, so the caller decides where each one leads. The
 * amount shown should match the total in the top bar.
 */
@Composable
internal fun BalanceHeader(totalCoins: Double, onHistory: () -> Unit, onAddCoins: () -> Unit, onWithdraw: () -> Unit) {
    InfoCardColumn {
        Text("Total Coins", color = MaterialTheme.colorScheme.onSurfaceVariant)
        Text(CoinConfig.formatCoins(totalCoins), color = GoldCoin, fontSize = 28.sp, fontWeight = FontWeight.Bold)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Button(onClick = onAddCoins, colors = ButtonDefaults.buttonColors(containerColor = Orange600)) { Text("Add Coins") }
            OutlinedButton(onClick = onWithdraw) { Text("Withdraw") }
            OutlinedButton(onClick = onHistory) { Text("History") }
        }
    }
}

/**
 * Shows the three parts that totalCoins adds up, with the deposit first.
 */
@Composable
internal fun BalanceDetails(winnings: Double, bonusCoins: Double, balance: Double) {
    InfoCardColumn {
        Text("Deposit: ${CoinConfig.formatCoins(balance)}")
        Text("Winnings: ${CoinConfig.formatCoins(winnings)}")
        Text("Bonus: ${CoinConfig.formatCoins(bonusCoins)}")
    }
}

@Composable
internal fun PackList(packs: List<CoinPackOffer>, onAddCoins: () -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Every card gets the same onAddCoins callback, so a tap leads to the add-coins screen,
        // not to buying that pack. toInt cuts amountInr to its whole part, so 99.9 prints as 99.
        packs.forEach { pack ->
            InfoCard(pack.title, "${pack.amountInr.toInt()} INR = ${pack.totalCoins} COINS (+${pack.bonusCoins} bonus)", onAddCoins)
        }
    }
}

/**
 * Shared card shell for BalanceHeader and BalanceDetails: full width, 16 dp inner padding and 6 dp
 * between children.
 */
@Composable
private fun InfoCardColumn(content: @Composable () -> Unit) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) { content() }
    }
}

/** How a purchase goes, from pack to credited coins. */
@Composable
internal fun PaylogicFlowCard() {
    InfoCard("Add Coins", "Pick a pack → pay securely → coins are credited to your wallet.")
}

/**
 * Three fixed labels, spread evenly across the row; no state is read.
 */
@Composable
internal fun CoinPurchaseQuickStatsRow() {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
        listOf("Instant credit", "Secure payment", "Bonus packs").forEach {
            Text(it, color = success, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
        }
    }
}

/** One pack of AddMoneyOffersContent; a tap starts the same purchase as on AddMoneyScreen. */
@Composable
internal fun OfferItem(
    pack: CoinPackOffer,
    isLoading: State<Boolean>,
    paymentInProgress: State<Boolean>,
    scope: CoroutineScope,
    viewModel: AppViewModel,
    paymentLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    context: Context,
    processingPackId: MutableIntState,
) {
    // processingPackId acts as one lock shared by all offer cards. A value of 0 or less means
    // free; otherwise it holds the id of the pack being bought. All cards are disabled while it is
    // set, while loading, or while a payment is in progress. Only the card whose id matches shows
    // as processing.
    PurchaseOfferCard(
        pack = pack,
        isProcessing = processingPackId.intValue == pack.id,
        enabled = !isLoading.value && !paymentInProgress.value && processingPackId.intValue <= 0,
        onClick = {
            scope.launch {
                // The old error is cleared first, so a message shown afterwards belongs to this
                // attempt.
                viewModel.clearError()
                // Set before the suspending call, so the other cards disable while the order is
                // being created.
                processingPackId.intValue = pack.id
                // On success, the session id and order id open PaymentWebViewActivity, and the
                // lock is left set here. On failure the lock goes back to 0; when guarded caught
                // the error, errorMessage already holds the reason.
                viewModel.startCoinPurchase(pack.id)
                    .onSuccess { (sessionId, orderId) ->
                        paymentLauncher.launch(PaymentWebViewActivity.intent(context, sessionId, orderId))
                    }
                    .onFailure { processingPackId.intValue = 0 }
            }
        },
    )
}

/**
 * orEmpty turns a null message into an empty text. Whether the card is shown at all is up to the
 * caller.
 */
@Composable
internal fun ErrorCardContent(errorMessage: State<String?>) {
    Text(errorMessage.value.orEmpty(), color = Danger, modifier = Modifier.padding(12.dp))
}

/**
 * Loads through run's default, so isLoading is raised during the fetch. logout empties this list,
 * so the next account does not see the old history.
 */
@Composable
fun TransactionHistoryScreen(viewModel: AppViewModel, onBack: () -> Unit) {
    val transactions by viewModel.transactions.collectAsState()
    LaunchedEffect(Unit) { viewModel.loadTransactions() }
    Scaffold(topBar = { BackTopBar("Transactions", onBack) }) { padding ->
        if (transactions.isEmpty()) {
            // An empty list, including the time before the first load returns, shows the note.
            Column(Modifier.padding(padding)) { EmptyNote("No transactions yet") }
        } else {
            LazyColumn(Modifier.padding(padding), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Transaction ids are the item keys, so they must be unique within the list;
                // Compose refuses duplicate keys in a LazyColumn.
                items(transactions, key = { it.id }) { t ->
                    val sign = if (t.amount >= 0) "+" else "-"
                    // The sign is written separately and the amount is formatted as its absolute
                    // value. Example: -25.0 shows "-" followed by formatCoins(25.0). Zero counts
                    // as positive and gets "+".
                    InfoCard("${t.type}  $sign${CoinConfig.formatCoins(kotlin.math.abs(t.amount))}", "${t.note}  ${t.time}")
                }
            }
        }
    }
}
