/*
 * Reads the match id from the back stack entry and wires up SlotSelectionScreen. Back pops the
 * stack, and a chosen list of slots moves on to the join confirmation route for that match.
 */
package com.telvifen.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.telvifen.app.navigation.Screen
import com.telvifen.app.ui.screens.SlotSelectionScreen
import com.telvifen.app.ui.viewmodel.AppViewModel

@Composable
internal fun SlotSelectionRoute(
    animatedContentScope: AnimatedContentScope,
    backStackEntry: NavBackStackEntry,
    viewModel: AppViewModel,
    navController: NavHostController,
) {
    // A missing matchId argument becomes an empty string rather than null and is passed on
    // unchanged.
    val matchId = backStackEntry.arguments?.getString("matchId") ?: ""
    val onBack = remember(navController) {
        { navController.popBackStack(); Unit }
    }
    // matchId is also a key, so the callback is rebuilt when the argument changes.
    val onSlotsSelected = remember(navController, matchId) {
        { selected: List<Int> -> navController.navigate(Screen.JoinConfirm.createRoute(matchId, selected)) }
    }
    SlotSelectionScreen(
        viewModel = viewModel,
        matchId = matchId,
        onBack = onBack,
        onSlotsSelected = onSlotsSelected,
    )
}
