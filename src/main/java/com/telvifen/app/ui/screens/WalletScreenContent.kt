/*
 * Draws the wallet screen as one scrolling lazy list with 16dp padding and 16dp gaps between rows.
 * The header and details rows come first. An optional section of suggested packs follows. The list
 * ends with the earning heading.
 */
package com.telvifen.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telvifen.app.data.model.CoinPackOffer

/**
 * totalCoins goes to the header and balance goes to the details row, as two separate inputs.
 */
@Composable fun WalletScreenContent(
    totalCoins: Double, onNavigateToHistory: () -> Unit,
    onNavigateToAddCoins: () -> Unit, onNavigateToWithdraw: () -> Unit,
    balance: State<Double>,
    winnings: Double, bonusCoins: Double, bestPacks: List<CoinPackOffer>
) {
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        item { BalanceHeader(totalCoins, onNavigateToHistory, onNavigateToAddCoins, onNavigateToWithdraw) }
        // balance.value is read inside this item's content, so a change to that State is observed
        // here.
        item { BalanceDetails(winnings, bonusCoins, balance.value) }
        // Pack suggestions are only shown when there is at least one offer
        if (bestPacks.isNotEmpty()) {
            item { Text("Best Packs To Buy", color = Color.White, fontWeight = FontWeight.Bold, fontSize = 18.sp) }
            // PackList gets the same add-coins callback as the header.
            item { PackList(bestPacks, onNavigateToAddCoins) }
        }
        // This heading is always the last entry in the list.
        item { Text("How To Earn Coins", color = Color.White, fontWeight = FontWeight.Bold, fontSize = 18.sp) }
    }
}
