/*
 * Hosts the leaderboard as a stacked screen rather than a tab, so back pops the stack.
 */
package com.telvifen.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.telvifen.app.ui.screens.LeaderboardScreen
import com.telvifen.app.ui.viewmodel.AppViewModel

/**
 * Wallet and support navigation come from the caller, so this function never decides how those
 * routes are reached.
 */
internal fun LeaderboardRouteContent(
    viewModel: AppViewModel,
    navController: NavHostController,
    onNavigateWalletTab: () -> Unit,
    onOpenSupport: () -> Unit
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    LeaderboardScreen(
        viewModel,
        isTabMode = false,
        onBack = { navController.popBackStack() },
        onNavigateWalletTab = onNavigateWalletTab,
        onOpenSupport = onOpenSupport
    )
}
