/*
 * The app's dark colour scheme and the named colours the screens use.
 */
package com.telvifen.app.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Colours read directly by the screens; Orange600 is also the scheme's primary colour.
 */
val Orange600 = Color(0xFFFB8C00)
val orange800 = Color(0xFFEF6C00)
val success = Color(0xFF43A047)
val Danger = Color(0xFFE53935)
val GoldCoin = Color(0xFFFFC107)
val RedeemYellow = Color(0xFFFFEB3B)
// A dark grey behind light text in small pills.
val Gray100 = Color(0xFF2C2F38)

/**
 * The auth colours also fill the dark scheme below, as background, surface, text and muted text.
 */
val authBg = Color(0xFF12121C)
val authCard = Color(0xFF1E1E2C)
val authMuted = Color(0xFF9A9AB0)
val authOnSurface = Color(0xFFF2F2F7)
val authPurple = Color(0xFF6C4DE6)

/**
 * Only these roles are set; all other roles keep the darkColorScheme defaults. onSurfaceVariant is
 * authMuted, so EmptyNote and the "Total Coins" label use it.
 */
private val colors = darkColorScheme(
    primary = Orange600,
    onPrimary = Color.White,
    secondary = authPurple,
    background = authBg,
    onBackground = authOnSurface,
    surface = authCard,
    onSurface = authOnSurface,
    onSurfaceVariant = authMuted,
    error = Danger,
)

/**
 * There is no light variant; the dark scheme applies whatever the system setting is.
 */
@Composable
fun Skillx11Theme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = colors, content = content)
}
