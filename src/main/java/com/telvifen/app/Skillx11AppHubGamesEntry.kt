/*
 * Supplies the hub games destination's content. It reads the hub id from the route arguments and,
 * like the games list, pushes the matches route for a chosen game.
 */
package com.telvifen.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.telvifen.app.navigation.Screen
import com.telvifen.app.ui.screens.HubGamesScreen
import com.telvifen.app.ui.viewmodel.AppViewModel

/**
 * If the arguments bundle or the hubId key is missing, the screen receives an empty string rather
 * than null.
 */
internal fun Skillx11AppHubGamesEntry(
    viewModel: AppViewModel,
    controller: NavHostController
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { backStackEntry ->
    val hubId = backStackEntry.arguments?.getString("hubId").orEmpty()
    HubGamesScreen(
        viewModel = viewModel,
        hubId = hubId,
        onBack = { controller.popBackStack() },
        onOpenMatches = { gameId ->
            controller.navigate(Screen.Matches.createRoute(gameId))
        }
    )
}
