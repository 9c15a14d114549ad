/*
 * Renders the profile screen for one navigation entry and turns each of its menu actions into a
 * route push on the shared NavHostController. Wallet and support go to callbacks supplied by the
 * caller instead, and logout goes to the view model.
 */
package com.telvifen.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.telvifen.app.navigation.Screen
import com.telvifen.app.ui.screens.ProfileScreen
import com.telvifen.app.ui.viewmodel.AppViewModel

internal class ProfileDestination(
    private val viewModel: AppViewModel,
    private val onNavigateWalletTab: () -> Unit,
    private val navController: NavHostController,
    private val onOpenSupport: () -> Unit,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Each route push stacks a new entry above this one, so popBackStack on back returns from
        // this screen; the scope and entry arguments are not used here.
        ProfileScreen(
            viewModel = viewModel,
            onNavigateWallet = onNavigateWalletTab,
            onLeaderboard = { navController.navigate(Screen.Leaderboard.route) },
            onReferral = { navController.navigate(Screen.Referral.route) },
            onSettings = { navController.navigate(Screen.Settings.route) },
            onMyProfile = { navController.navigate(Screen.MyProfile.route) },
            onTransactions = { navController.navigate(Screen.TransactionHistory.route) },
            onHelpSupport = onOpenSupport,
            onPrivacy = { navController.navigate(Screen.PrivacyPolicy.route) },
            onTerms = { navController.navigate(Screen.TermsConditions.route) },
            onAppDeveloper = { navController.navigate(Screen.AppDeveloper.route) },
            onLogout = { viewModel.logout() },
            onBack = { navController.popBackStack() },
        )
    }
}
