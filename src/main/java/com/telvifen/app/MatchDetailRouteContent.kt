/*
 * Shows one match for its matchId argument and wires back, join, wallet tab and add money actions
 * to the controller. Only the wallet tab action trims the stack back to home instead of pushing on
 * top.
 */
package com.telvifen.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.telvifen.app.navigation.Screen
import com.telvifen.app.ui.screens.MatchDetailScreen
import com.telvifen.app.ui.viewmodel.AppViewModel

/**
 * matchId falls back to an empty string, and that same value is passed to navigateToJoin.
 */
internal fun MatchDetailRouteContent(
    viewModel: AppViewModel,
    navController: NavHostController
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { backStackEntry ->
    val matchId = backStackEntry.arguments?.getString("matchId") ?: ""
    MatchDetailScreen(
        viewModel = viewModel,
        matchId = matchId,
        onBack = { navController.popBackStack() },
        onJoin = {
            navigateToJoin(navController, matchId)
        },
        onWalletTab = {
            navController.navigate(Screen.Wallet.route) {
                // Pops every entry above home and saves their state so it can be restored later.
                popUpTo(Screen.Home.route) { saveState = true }
                // If wallet is already on top, no second copy is pushed.
                launchSingleTop = true
            }
        },
        onAddMoney = { navController.navigate(Screen.AddMoney.route) }
    )
}
