/*
 * The profile tab and the pages it opens (referral, settings, app developer), the leaderboard,
 * announcements, offers and the legal document page.
 */
package com.telvifen.app.ui.screens

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ExitToApp
import androidx.compose.material.icons.automirrored.filled.HelpOutline
import androidx.compose.material.icons.automirrored.filled.ReceiptLong
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.Code
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PrivacyTip
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telvifen.app.data.CoinConfig
import com.telvifen.app.ui.components.ClashyMainTopBar
import com.telvifen.app.ui.theme.GoldCoin
import com.telvifen.app.ui.theme.Orange600
import com.telvifen.app.ui.viewmodel.AppViewModel

/** The App Developer entry is listed only while the developer info is visible. */
@Composable
fun ProfileScreen(
    viewModel: AppViewModel,
    onNavigateWallet: () -> Unit,
    onLeaderboard: () -> Unit,
    onReferral: () -> Unit,
    onSettings: () -> Unit,
    onMyProfile: () -> Unit,
    onTransactions: () -> Unit,
    onHelpSupport: () -> Unit,
    onPrivacy: () -> Unit,
    onTerms: () -> Unit,
    onAppDeveloper: () -> Unit,
    onLogout: () -> Unit,
    onBack: () -> Unit,
) {
    // Kept as a State rather than a delegated value, so the same holder can be passed to
    // ProfileScreenTopBarContent and ProfileHeaderContent.
    val userState = viewModel.currentUser.collectAsState()
    val balance by viewModel.balance.collectAsState()
    val developerInfo by viewModel.developerInfo.collectAsState()
    // loadBalance runs once each time the profile enters composition, so the coin figure is
    // fetched again on every visit.
    LaunchedEffect(Unit) { viewModel.loadBalance() }
    // Rebuilt only when the balance or the user value changes. totalCoins is computed here, so the
    // object always holds the figure for the current pair.
    val topBar = remember(balance, userState.value) {
        ProfileScreenTopBarContent(totalCoins(userState.value, balance), onHelpSupport, onNavigateWallet, userState)
    }
    // Keyed on the State holder rather than its value, so the header object is built once for that
    // holder and is not rebuilt when the user changes.
    val header = remember(userState) { ProfileHeaderContent(userState) }
    // Called directly: these classes are not passed where a composable lambda is expected.
    Scaffold(topBar = { topBar() }) { padding ->
        Column(Modifier.padding(padding).verticalScroll(rememberScrollState())) {
            // header is given the Card's ColumnScope through this.
            Card(Modifier.fillMaxWidth().padding(16.dp)) { header(this) }
            MenuRow(Icons.Filled.Person, "My Profile", onMyProfile)
            MenuRow(Icons.Filled.AccountBalanceWallet, "Wallet", onNavigateWallet)
            MenuRow(Icons.AutoMirrored.Filled.ReceiptLong, "Transaction History", onTransactions)
            MenuRow(Icons.Filled.EmojiEvents, "Leaderboard", onLeaderboard)
            MenuRow(Icons.Filled.Share, "Refer & Earn", onReferral)
            MenuRow(Icons.Filled.Settings, "Settings", onSettings)
            MenuRow(Icons.AutoMirrored.Filled.HelpOutline, "Help & Support", onHelpSupport)
            MenuRow(Icons.Filled.PrivacyTip, "Privacy Policy", onPrivacy)
            MenuRow(Icons.Filled.Description, "Terms & Conditions", onTerms)
            // The entry appears or disappears as developerInfo emits a new visible flag, and it
            // always sits just above Logout.
            if (developerInfo.visible) MenuRow(Icons.Filled.Code, "App Developer", onAppDeveloper)
            MenuRow(Icons.AutoMirrored.Filled.ExitToApp, "Logout", onLogout)
        }
    }
}

/** As a tab it carries the main top bar; stacked, a back arrow. */
@Composable
fun LeaderboardScreen(
    viewModel: AppViewModel,
    isTabMode: Boolean,
    onBack: () -> Unit,
    onNavigateWalletTab: () -> Unit,
    onOpenSupport: () -> Unit,
) {
    val entries by viewModel.leaderboard.collectAsState()
    val user by viewModel.currentUser.collectAsState()
    val balance by viewModel.balance.collectAsState()
    // loadLeaderboard runs once on entry, in both tab and stacked mode.
    LaunchedEffect(Unit) { viewModel.loadLeaderboard() }
    Scaffold(topBar = {
        if (isTabMode) {
            // In tab mode the bar shows the user name (Player when there is no user) and
            // totalCoins of the user and balance.
            ClashyMainTopBar(user?.username ?: "Player", totalCoins(user, balance), onOpenSupport, onNavigateWalletTab)
        } else {
            BackTopBar("Leaderboard", onBack)
        }
    }) { padding ->
        LazyColumn(Modifier.padding(padding), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            item { Text("Top Players", fontWeight = FontWeight.Bold, fontSize = 18.sp) }
            // Rows are keyed by rank, so each rank must be unique across entries. Each row shows
            // the rank, the name and the formatted winnings.
            items(entries, key = { it.rank }) { e ->
                InfoCard("#${e.rank}  ${e.username}", "Won ${CoinConfig.formatCoins(e.winnings)}")
            }
        }
    }
}

/**
 * Lists every announcement, each card joining its message and time with a line break.
 * loadAnnouncements runs once on entry.
 */
@Composable
fun AnnouncementsScreen(viewModel: AppViewModel, onBack: () -> Unit) {
    val announcements by viewModel.announcements.collectAsState()
    LaunchedEffect(Unit) { viewModel.loadAnnouncements() }
    Scaffold(topBar = { BackTopBar("Announcements", onBack) }) { padding ->
        if (announcements.isEmpty()) {
            // This note shows whenever the list is empty, including before the first load has
            // filled it.
            Column(Modifier.padding(padding)) { EmptyNote("No announcements") }
        } else {
            LazyColumn(Modifier.padding(padding), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                items(announcements, key = { it.id }) { a -> InfoCard(a.title, "${a.message}\n${a.time}") }
            }
        }
    }
}

/** An offer with a link opens it; one without is shown only. */
@Composable
fun OffersScreen(
    viewModel: AppViewModel,
    openUrl: (String?) -> Unit,
    onNavigateWalletTab: () -> Unit,
    onOpenSupport: () -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val offers by viewModel.offers.collectAsState()
    val user by viewModel.currentUser.collectAsState()
    val balance by viewModel.balance.collectAsState()
    // Set back to 0 whenever the payment activity returns, whatever the outcome.
    // AddMoneyOffersContent receives this same holder.
    val processingPackId = remember { mutableIntStateOf(0) }
    val paymentLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        processingPackId.intValue = 0
        // paymentResultStatus reduces the result to a status. A missing result intent or order_id
        // extra gives an empty order id, which is still passed to handlePaymentWebViewResult.
        viewModel.handlePaymentWebViewResult(paymentResultStatus(result), result.data?.getStringExtra("order_id").orEmpty())
    }
    val paymentCompleted by viewModel.paymentCompleted.collectAsState()
    // Both offer lists are requested once, when the screen enters composition.
    LaunchedEffect(Unit) {
        viewModel.loadOffers()
        viewModel.loadWalletOffers()
    }
    // The credited coins show in the top bar; the flag is cleared so Add Money does not leave at once.
    LaunchedEffect(paymentCompleted) { if (paymentCompleted) viewModel.clearPaymentCompleted() }
    Column(Modifier.fillMaxSize()) {
        ClashyMainTopBar(user?.username ?: "Player", totalCoins(user, balance), onOpenSupport, onNavigateWalletTab)
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // offer.url?.let turns a link into a click lambda and a null link into a null onClick,
            // so InfoCard then adds no click handler.
            offers.forEach { offer -> InfoCard(offer.title, offer.description, offer.url?.let { url -> { openUrl(url) } }) }
        }
        // Gets the States themselves rather than their values, together with the scope, the
        // context, the launcher and the processingPackId holder that the launcher callback resets.
        AddMoneyOffersContent(
            coinPacks = viewModel.coinPacks.collectAsState(),
            isLoading = viewModel.isLoading.collectAsState(),
            paymentInProgress = viewModel.paymentInProgress.collectAsState(),
            scope = scope,
            viewModel = viewModel,
            paymentLauncher = paymentLauncher,
            context = context,
            processingPackId = processingPackId,
            errorMessage = viewModel.errorMessage.collectAsState(),
        )
    }
}

/**
 * Shows the given text under a back bar. The whole text scrolls inside the bar padding plus 16dp.
 */
@Composable
fun LegalDocumentScreen(title: String, text: String, onBack: () -> Unit) {
    Scaffold(topBar = { BackTopBar(title, onBack) }) { padding ->
        Text(text, modifier = Modifier.padding(padding).padding(16.dp).verticalScroll(rememberScrollState()))
    }
}

@Composable
fun ReferralScreen(viewModel: AppViewModel, onBack: () -> Unit) {
    val user by viewModel.currentUser.collectAsState()
    val settings by viewModel.settings.collectAsState()
    Scaffold(topBar = { BackTopBar("Refer & Earn", onBack) }) { padding ->
        Column(Modifier.padding(padding).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text("Your referral code", fontWeight = FontWeight.Bold)
            // Shows userCode unless it is null or blank, then the user id, then an empty string
            // when there is no user. For example, a blank code with id u7 shows u7.
            Text(user?.userCode?.ifBlank { null } ?: user?.id.orEmpty(), color = GoldCoin, fontSize = 24.sp, fontWeight = FontWeight.Bold)
            // A settings map without a referral_text key shows an empty text here.
            Text(settings["referral_text"].orEmpty())
        }
    }
}

/**
 * Offers three of the profile menu entries, each calling the callback passed in.
 */
@Composable
fun SettingsScreen(onBack: () -> Unit, onPrivacy: () -> Unit, onTerms: () -> Unit, onLogout: () -> Unit) {
    Scaffold(topBar = { BackTopBar("Settings", onBack) }) { padding ->
        Column(Modifier.padding(padding)) {
            MenuRow(Icons.Filled.PrivacyTip, "Privacy Policy", onPrivacy)
            MenuRow(Icons.Filled.Description, "Terms & Conditions", onTerms)
            MenuRow(Icons.AutoMirrored.Filled.ExitToApp, "Logout", onLogout)
        }
    }
}

/**
 * Shows developerInfo.text regardless of its visible flag. Close calls onBack, which does the same
 * as the top bar arrow.
 */
@Composable
fun AppDeveloperScreen(viewModel: AppViewModel, onBack: () -> Unit) {
    val info by viewModel.developerInfo.collectAsState()
    Scaffold(topBar = { BackTopBar("App Developer", onBack) }) { padding ->
        Column(Modifier.padding(padding).padding(16.dp)) {
            Text(info.text)
            Button(onClick = onBack, colors = ButtonDefaults.buttonColors(containerColor = Orange600), modifier = Modifier.padding(top = 16.dp)) {
                Text("Close")
            }
        }
    }
}
