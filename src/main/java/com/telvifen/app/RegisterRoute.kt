/*
 * Connects the registration screen to navigation. The route builds three callbacks that push the
 * login, terms and privacy destinations onto the NavHostController, and hands them to
 * RegisterScreen together with the shared AppViewModel.
 */
package com.telvifen.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.telvifen.app.navigation.Screen
import com.telvifen.app.ui.screens.RegisterScreen
import com.telvifen.app.ui.viewmodel.AppViewModel

@Composable
internal fun RegisterRoute(
    animatedContentScope: AnimatedContentScope,
    backStackEntry: NavBackStackEntry,
    viewModel: AppViewModel,
    navController: NavHostController,
) {
    // Each lambda is remembered with navController as its key, so RegisterScreen gets the same
    // instance on every recomposition until the controller changes.
    val onLogin = remember(navController) {
        { navController.navigate(Screen.Login.route) }
    }
    val onTermsConditions = remember(navController) {
        { navController.navigate(Screen.TermsConditions.route) }
    }
    val onPrivacyPolicy = remember(navController) {
        { navController.navigate(Screen.PrivacyPolicy.route) }
    }
    RegisterScreen(
        viewModel = viewModel,
        onLogin = onLogin,
        onTermsConditions = onTermsConditions,
        onPrivacyPolicy = onPrivacyPolicy,
    )
}
