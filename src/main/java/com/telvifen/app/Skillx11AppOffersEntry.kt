/*
 * Supplies the offers destination's content. It turns the screen's link requests into view intents
 * and passes tab and support navigation through unchanged.
 */
package com.telvifen.app

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.telvifen.app.ui.screens.OffersScreen
import com.telvifen.app.ui.viewmodel.AppViewModel

internal fun Skillx11AppOffersEntry(
    viewModel: AppViewModel,
    context: Context,
    onNavigateWalletTab: () -> Unit,
    onOpenSupport: () -> Unit
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    OffersScreen(
        viewModel = viewModel,
        openUrl = { url ->
            if (!url.isNullOrBlank()) {
                // Null or blank URLs are ignored; any other URL opens in whichever app handles a
                // view intent for it.
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            }
        },
        onNavigateWalletTab = onNavigateWalletTab,
        onOpenSupport = onOpenSupport
    )
}
