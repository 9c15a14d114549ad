/*
 * The app's only activity: it sets the theme and the NavHost over navigation.Screen, with the
 * bottom tabs, the snackbar host and the login gate. Signing in leads to home; signing out clears
 * the stack back to login.
 */
package com.telvifen.app

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.LocalOffer
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.telvifen.app.navigation.Screen
import com.telvifen.app.ui.screens.AddMoneyScreen
import com.telvifen.app.ui.screens.AppDeveloperScreen
import com.telvifen.app.ui.screens.HomeScreen
import com.telvifen.app.ui.screens.LeaderboardScreen
import com.telvifen.app.ui.screens.MyProfileScreen
import com.telvifen.app.ui.screens.ReferralScreen
import com.telvifen.app.ui.screens.SettingsScreen
import com.telvifen.app.ui.screens.TransactionHistoryScreen
import com.telvifen.app.ui.screens.WalletScreen
import com.telvifen.app.ui.theme.Skillx11Theme
import com.telvifen.app.ui.viewmodel.AppViewModel
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {
    private val viewModel: AppViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            Skillx11Theme { Skillx11App(viewModel) }
        }
    }
}

private data class Tab(val screen: Screen, val label: String, val icon: ImageVector)

private val tabs = listOf(
    Tab(Screen.Home, "Home", Icons.Filled.Home),
    Tab(Screen.Offers, "Offers", Icons.Filled.LocalOffer),
    Tab(Screen.Wallet, "Wallet", Icons.Filled.AccountBalanceWallet),
    Tab(Screen.LeaderboardTab, "Leaderboard", Icons.Filled.EmojiEvents),
    Tab(Screen.Profile, "Profile", Icons.Filled.Person),
)

/** Switches tabs the usual way: one copy of each tab above home, its state kept. */
private fun navigateTab(navController: NavHostController, route: String) {
    navController.navigate(route) {
        popUpTo(Screen.Home.route) { saveState = true }
        launchSingleTop = true
        restoreState = true
    }
}

private fun openUrl(context: Context, url: String?) {
    if (url.isNullOrBlank()) return
    try {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    } catch (e: ActivityNotFoundException) {
        Toast.makeText(context, "No app can open this link", Toast.LENGTH_SHORT).show()
    }
}

@Composable
fun Skillx11App(viewModel: AppViewModel) {
    val navController = rememberNavController()
    val context = LocalContext.current
    val snackbarHostState = remember { SnackbarHostState() }
    val settings = viewModel.settings.collectAsState()
    val user by viewModel.currentUser.collectAsState()
    val backStackEntry by navController.currentBackStackEntryAsState()
    val route = backStackEntry?.destination?.route
    val onNavigateWalletTab = { navigateTab(navController, Screen.Wallet.route) }
    val onOpenSupport = { openUrl(context, settings.value["support_url"]) }
    val pop: () -> Unit = { navController.popBackStack() }

    val loggedIn = user != null
    LaunchedEffect(loggedIn) {
        val target = if (loggedIn) Screen.Home.route else Screen.Login.route
        // Before the NavHost has its graph there is nothing to leave: it starts at login.
        val current = navController.currentDestination ?: return@LaunchedEffect
        if (current.route != target) {
            navController.navigate(target) { popUpTo(navController.graph.id) { inclusive = true } }
        }
    }

    Scaffold(
        snackbarHost = { SnackbarHost(snackbarHostState) },
        bottomBar = {
            if (tabs.any { it.screen.route == route }) {
                NavigationBar {
                    tabs.forEach { tab ->
                        NavigationBarItem(
                            selected = route == tab.screen.route,
                            onClick = { navigateTab(navController, tab.screen.route) },
                            icon = { Icon(tab.icon, contentDescription = null) },
                            label = { Text(tab.label) },
                        )
                    }
                }
            }
        },
    ) { padding ->
        val profile = remember(navController) { ProfileDestination(viewModel, onNavigateWalletTab, navController, onOpenSupport) }
        val privacy = remember(navController) { PrivacyPolicyDestination(navController, settings) }
        val terms = remember(navController) { TermsDestination(navController, settings) }
        NavHost(navController, startDestination = Screen.Login.route, modifier = Modifier.padding(padding)) {
            composable(Screen.Login.route, content = LoginRouteContent(viewModel, navController))
            composable(Screen.Register.route) { RegisterRoute(this, it, viewModel, navController) }
            composable(Screen.Home.route) { HomeRoute(viewModel, navController, snackbarHostState, onNavigateWalletTab, onOpenSupport) }
            composable(Screen.Games.route, content = Skillx11AppGamesEntry(viewModel, navController))
            composable(Screen.HubGames.route, content = Skillx11AppHubGamesEntry(viewModel, navController))
            composable(Screen.Matches.route, content = MatchesRouteContent(viewModel, navController))
            composable(Screen.MatchDetail.route, content = MatchDetailRouteContent(viewModel, navController))
            composable(Screen.MatchResultDetail.route, content = MatchResultDetailRouteContent(viewModel, navController))
            composable(Screen.JoinSlot.route) { SlotSelectionRoute(this, it, viewModel, navController) }
            composable(Screen.JoinConfirm.route) { JoinConfirmRoute(this, it, viewModel, navController) }
            composable(Screen.Wallet.route) {
                WalletScreen(
                    viewModel,
                    onHistory = { navController.navigate(Screen.TransactionHistory.route) },
                    onAddMoney = { navController.navigate(Screen.AddMoney.route) },
                    onWithdraw = onOpenSupport,
                    onSupport = onOpenSupport,
                )
            }
            composable(Screen.AddMoney.route) { AddMoneyScreen(viewModel, onBack = pop) }
            composable(Screen.TransactionHistory.route) { TransactionHistoryScreen(viewModel, onBack = pop) }
            composable(Screen.Offers.route, content = Skillx11AppOffersEntry(viewModel, context, onNavigateWalletTab, onOpenSupport))
            composable(Screen.LeaderboardTab.route) {
                LeaderboardScreen(viewModel, isTabMode = true, onBack = pop, onNavigateWalletTab = onNavigateWalletTab, onOpenSupport = onOpenSupport)
            }
            composable(Screen.Leaderboard.route, content = LeaderboardRouteContent(viewModel, navController, onNavigateWalletTab, onOpenSupport))
            composable(Screen.Announcements.route, content = Skillx11AppAnnouncementsEntry(viewModel, navController))
            composable(Screen.Profile.route) { profile(this, it) }
            composable(Screen.MyProfile.route) { MyProfileScreen(viewModel, onBack = pop) }
            composable(Screen.Referral.route) { ReferralScreen(viewModel, onBack = pop) }
            composable(Screen.Settings.route) {
                SettingsScreen(
                    onBack = pop,
                    onPrivacy = { navController.navigate(Screen.PrivacyPolicy.route) },
                    onTerms = { navController.navigate(Screen.TermsConditions.route) },
                    onLogout = { viewModel.logout() },
                )
            }
            composable(Screen.PrivacyPolicy.route) { privacy(this, it) }
            composable(Screen.TermsConditions.route) { terms(this, it) }
            composable(Screen.AppDeveloper.route) { AppDeveloperRoute(viewModel, navController) }
        }
    }
}

/** Home; a back press shows the exit hint, and a second one within its window closes the app. */
@Composable
private fun HomeRoute(
    viewModel: AppViewModel,
    navController: NavHostController,
    snackbarHostState: SnackbarHostState,
    onNavigateWalletTab: () -> Unit,
    onOpenSupport: () -> Unit,
) {
    val activity = LocalContext.current as? Activity
    val scope = rememberCoroutineScope()
    val exitPending = remember { mutableStateOf(false) }
    BackHandler {
        if (exitPending.value) {
            activity?.finish()
        } else {
            exitPending.value = true
            scope.launch { showExitPressHint(snackbarHostState, exitPending) }
        }
    }
    HomeScreen(
        viewModel,
        onOpenHub = { navController.navigate(Screen.HubGames.createRoute(it)) },
        onAllGames = { navController.navigate(Screen.Games.route) },
        onAnnouncements = { navController.navigate(Screen.Announcements.route) },
        onSupport = onOpenSupport,
        onWallet = onNavigateWalletTab,
    )
}

/** Each time the screen resumes, the developer text is fetched again and a hidden page is left. */
@Composable
private fun AppDeveloperRoute(viewModel: AppViewModel, navController: NavHostController) {
    val lifecycleOwner = LocalLifecycleOwner.current
    val refresh = remember(viewModel) { RefreshDeveloperText(viewModel) }
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                lifecycleOwner.lifecycleScope.launch {
                    refresh()
                    PopIfHidden(viewModel.developerInfo.value, navController)()
                }
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        LifecycleObserverDisposable(lifecycleOwner, observer)
    }
    AppDeveloperScreen(viewModel, onBack = { navController.popBackStack() })
}
