/*
 * Supplies the offers destination's content. It turns the screen's link requests into view intents
 * (a link that no installed app opens shows a short notice) and passes tab and support navigation
 * through unchanged.
 */
package com.telvifen.app

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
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
                // view intent for it, and one that no app handles shows a notice instead.
                try {
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(context, "No app can open this link", Toast.LENGTH_SHORT).show()
                }
            }
        },
        onNavigateWalletTab = onNavigateWalletTab,
        onOpenSupport = onOpenSupport
    )
}
