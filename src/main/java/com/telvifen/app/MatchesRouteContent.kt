/*
 * Builds the content of the matches destination: it reads gameId from the back stack entry and
 * gives MatchesScreen callbacks that push the match detail, result detail or wallet routes, or pop
 * the stack on back.
 */
package com.telvifen.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.telvifen.app.navigation.Screen
import com.telvifen.app.ui.screens.MatchesScreen
import com.telvifen.app.ui.viewmodel.AppViewModel

/**
 * Returns a lambda instead of drawing directly, so a caller can pass it as a navigation
 * destination's content; viewModel and navController are captured once and shared by every
 * recomposition.
 */
internal fun MatchesRouteContent(
    viewModel: AppViewModel,
    navController: NavHostController
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { backStackEntry ->
    // Without a gameId argument, matches of all games are shown.
    val gameId = backStackEntry.arguments?.getString("gameId") ?: "all"
    MatchesScreen(
        viewModel = viewModel,
        gameId = gameId,
        onMatchClick = { matchId -> navController.navigate(Screen.MatchDetail.createRoute(matchId)) },
        onJoin = { matchId -> navigateToJoin(navController, matchId) },
        onResultClick = { matchId -> navController.navigate(Screen.MatchResultDetail.createRoute(matchId)) },
        onWallet = { navController.navigate(Screen.Wallet.route) },
        onBack = { navController.popBackStack() }
    )
}
