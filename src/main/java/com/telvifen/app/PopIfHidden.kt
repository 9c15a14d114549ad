/*
 * Pops the back stack once, leaving the current screen, when the given developer info is not
 * visible.
 */
package com.telvifen.app

import androidx.navigation.NavHostController

import com.telvifen.app.data.model.AppDeveloperInfo

internal class PopIfHidden(
    private val info: AppDeveloperInfo,
    private val navController: NavHostController,
) {
    suspend operator fun invoke() {
        if (!info.visible) navController.popBackStack()
    }
}
