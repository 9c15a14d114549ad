/*
 * The two steps the match routes share: opening the slot picker for a match and sending the join.
 */
package com.telvifen.app

import androidx.navigation.NavHostController
import com.telvifen.app.navigation.Screen
import com.telvifen.app.ui.viewmodel.AppViewModel

internal fun navigateToJoin(navController: NavHostController, matchId: String) {
    navController.navigate(Screen.JoinSlot.createRoute(matchId))
}

internal fun confirmJoin(viewModel: AppViewModel, matchId: String, ids: List<Int>, names: List<String>) {
    viewModel.joinMatch(matchId, ids, names)
}
