/*
 * Renders the result screen for the matchId argument, with back popping the stack.
 */
package com.telvifen.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.telvifen.app.ui.screens.MatchResultDetailScreen
import com.telvifen.app.ui.viewmodel.AppViewModel

/**
 * A missing matchId becomes an empty string, so the screen is still shown and must handle an empty
 * id itself.
 */
internal fun MatchResultDetailRouteContent(
    viewModel: AppViewModel,
    navController: NavHostController
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { backStackEntry ->
    val matchId = backStackEntry.arguments?.getString("matchId") ?: ""
    MatchResultDetailScreen(
        viewModel = viewModel,
        matchId = matchId,
        onBack = { navController.popBackStack() }
    )
}
