/*
 * Shows the privacy policy inside the common legal document screen, taking its text from the
 * shared settings map under the privacy_text key, with a back action that pops the stack.
 */
package com.telvifen.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.telvifen.app.ui.screens.LegalDocumentScreen

internal class PrivacyPolicyDestination(
    private val navController: NavHostController,
    private val settings: State<Map<String, String>>,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // A missing or blank value, such as "  ", falls back to the built-in text.
        val text = settings.value["privacy_text"]
            ?.ifBlank { null }
            ?: "We protect your data. Only necessary information is stored for gameplay, wallet, and payments. We do not sell your personal data to third parties."
        LegalDocumentScreen(
            title = "Privacy Policy",
            text = text,
            onBack = { navController.popBackStack() },
        )
    }
}
