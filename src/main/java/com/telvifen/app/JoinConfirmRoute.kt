/*
 * Decodes the match id and a comma-separated slot list from the route arguments. It gives
 * JoinConfirmScreen callbacks to go back, add money, confirm the join through confirmJoin, or open
 * the JoinSlot route for the same match. Any earlier error is cleared before each confirm.
 */
package com.telvifen.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.telvifen.app.navigation.Screen
import com.telvifen.app.ui.screens.JoinConfirmScreen
import com.telvifen.app.ui.viewmodel.AppViewModel

@Composable
internal fun JoinConfirmRoute(
    animatedContentScope: AnimatedContentScope,
    backStackEntry: NavBackStackEntry,
    viewModel: AppViewModel,
    navController: NavHostController,
) {
    val matchId = backStackEntry.arguments?.getString("matchId") ?: ""
    val slotsArg = backStackEntry.arguments?.getString("slots") ?: ""
    // Blank or non-numeric pieces are dropped: "3, x,,7" gives [3, 7], and an empty argument gives
    // an empty list.
    val slots = slotsArg.split(",").mapNotNull { it.trim().toIntOrNull() }
    val onBack = remember(navController) {
        { navController.popBackStack(); Unit }
    }
    val onAddMoney = remember(navController) {
        { navController.navigate(Screen.AddMoney.route) }
    }
    val onConfirm = remember(viewModel, matchId) {
        { ids: List<Int>, names: List<String> ->
            viewModel.clearError()
            confirmJoin(viewModel, matchId, ids, names)
            Unit
        }
    }
    val onJoinSlot = remember(matchId, viewModel, navController) {
        {
            // A non-numeric matchId skips the detail reload but still navigates.
            val idInt = matchId.toIntOrNull()
            if (idInt != null) viewModel.loadMatchDetail(idInt)
            // Go to the slot screen, replacing any copy of it already on the back stack
            navController.navigate(Screen.JoinSlot.createRoute(matchId)) {
                // inclusive removes the existing JoinSlot entry for this match and every entry
                // above it. launchSingleTop stops a second copy from being pushed if one is
                // already on top.
                popUpTo(Screen.JoinSlot.createRoute(matchId)) { inclusive = true }
                launchSingleTop = true
            }
        }
    }
    JoinConfirmScreen(
        viewModel = viewModel,
        matchId = matchId,
        slotNumbers = slots,
        onBack = onBack,
        onNavigateToAddCoins = onAddMoney,
        onConfirmJoin = onConfirm,
        onJoined = onJoinSlot,
    )
}
