/*
 * Shows the terms text from the settings map's terms_text key in the legal document screen,
 * popping the back stack on back.
 */
package com.telvifen.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.telvifen.app.ui.screens.LegalDocumentScreen

internal class TermsDestination(
    private val navController: NavHostController,
    private val settings: State<Map<String, String>>,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Reading settings.value during composition recomposes when it changes; a null or blank
        // entry falls back to the fixed text.
        val text = settings.value["terms_text"]
            ?.ifBlank { null }
            ?: "Fair play is required in all tournaments. Coins are for in-app use only. Admin decisions on disputes are final."
        LegalDocumentScreen(
            title = "Terms & Conditions",
            text = text,
            onBack = { navController.popBackStack() },
        )
    }
}
