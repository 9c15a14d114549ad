/*
 * A composable lambda object that draws the main top bar, filling in the current username or a
 * fallback name alongside the fixed coin total and the two navigation callbacks.
 */
package com.telvifen.app.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.telvifen.app.data.model.User
import com.telvifen.app.ui.components.ClashyMainTopBar

internal class ProfileScreenTopBarContent(
    private val totalCoins: Double,
    private val onNavigateToSupport: () -> Unit,
    private val onNavigateToWallet: () -> Unit,
    private val userState: State<User?>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Reading the state value here makes the bar recompose when the user changes.
        val user = userState.value
        ClashyMainTopBar(
            user?.username ?: "Player",
            totalCoins,
            onNavigateToSupport,
            onNavigateToWallet
        )
    }
}
