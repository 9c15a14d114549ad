/*
 * Supplies the login destination's content, whose only navigation pushes the register route on top
 * of login.
 */
package com.telvifen.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.telvifen.app.navigation.Screen
import com.telvifen.app.ui.screens.LoginScreen
import com.telvifen.app.ui.viewmodel.AppViewModel

/**
 * The back stack entry is ignored because login reads no arguments, and viewModel is passed by
 * position.
 */
internal fun LoginRouteContent(
    viewModel: AppViewModel,
    navController: NavHostController
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    LoginScreen(
        viewModel,
        onRegister = { navController.navigate(Screen.Register.route) }
    )
}
