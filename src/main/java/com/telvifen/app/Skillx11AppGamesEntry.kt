/*
 * Supplies the games list destination's content; choosing a game pushes the matches route, built
 * from that game's id, onto the shared controller.
 */
package com.telvifen.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.telvifen.app.navigation.Screen
import com.telvifen.app.ui.screens.GamesScreen
import com.telvifen.app.ui.viewmodel.AppViewModel

/**
 * Each selection calls navigate, so picking a game twice stacks two matches entries.
 */
internal fun Skillx11AppGamesEntry(
    viewModel: AppViewModel,
    controller: NavHostController
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    GamesScreen(
        viewModel = viewModel,
        onOpenMatches = { gameId ->
            controller.navigate(Screen.Matches.createRoute(gameId))
        }
    )
}
