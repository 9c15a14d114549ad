/*
 * Formats coin and point amounts the same way on every screen.
 */
package com.telvifen.app.data

object CoinConfig {
    /** 25.0 gives "25", 12.5 gives "12.5". */
    fun formatPoints(value: Double): String =
        if (value % 1.0 == 0.0) value.toLong().toString() else String.format(java.util.Locale.US, "%.2f", value).trimEnd('0')

    fun formatCoins(value: Double): String = "${formatPoints(value)} Coins"
}
