/*
 * Supplies the announcements destination's content, sharing the app view model and returning to
 * the previous destination when the screen asks to go back.
 */
package com.telvifen.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.telvifen.app.ui.screens.AnnouncementsScreen
import com.telvifen.app.ui.viewmodel.AppViewModel

/**
 * The back stack entry passed in by the navigation host is not read here.
 */
internal fun Skillx11AppAnnouncementsEntry(
    viewModel: AppViewModel,
    controller: NavHostController
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    AnnouncementsScreen(
        viewModel = viewModel,
        onBack = { controller.popBackStack() }
    )
}
