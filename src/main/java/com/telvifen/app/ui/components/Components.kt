/*
 * Small pieces shared by several screens: the snackbar helper, pull-to-refresh, the match card, the
 * main top bar and the app logo.
 */
package com.telvifen.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.HelpOutline
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telvifen.app.data.CoinConfig
import com.telvifen.app.data.MatchDisplay
import com.telvifen.app.data.model.Match
import com.telvifen.app.ui.theme.GoldCoin
import com.telvifen.app.ui.theme.Orange600

suspend fun SnackbarHostState.showClashySnackbar(message: String) {
    showSnackbar(message, duration = SnackbarDuration.Short)
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PullRefreshLayout(
    isRefreshing: Boolean,
    onRefresh: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable BoxScope.() -> Unit,
) {
    PullToRefreshBox(isRefreshing = isRefreshing, onRefresh = onRefresh, modifier = modifier, content = content)
}

/** A completed match offers its result instead of a join. */
@Composable
fun MatchCard(match: Match, onViewDetails: () -> Unit, onJoin: () -> Unit) {
    Card(
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        modifier = Modifier.fillMaxWidth(),
    ) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(match.title.ifBlank { "${match.mode} Match" }, fontWeight = FontWeight.Bold, fontSize = 16.sp)
            Text("${match.mode} • ${match.players} • ${match.startTime}", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
            Text(
                "Entry ${CoinConfig.formatCoins(match.entryFee)}  Prize ${CoinConfig.formatCoins(match.prizePool)}  ${MatchDisplay.spotFillLabel(match)}",
                fontSize = 13.sp,
            )
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(onClick = onViewDetails) { Text("Details") }
                Button(onClick = onJoin, colors = ButtonDefaults.buttonColors(containerColor = Orange600)) {
                    Text(if (match.status == "completed") "Result" else "Join")
                }
            }
        }
    }
}

@Composable
fun ClashyMainTopBar(username: String, totalCoins: Double, onSupport: () -> Unit, onWallet: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.surface)
            .padding(horizontal = 12.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AppLogo(size = 36.dp)
        Text("Hi, $username", fontWeight = FontWeight.Bold, modifier = Modifier.padding(start = 10.dp).weight(1f))
        IconButton(onClick = onSupport) {
            Icon(Icons.AutoMirrored.Filled.HelpOutline, contentDescription = "Support")
        }
        Text(
            CoinConfig.formatCoins(totalCoins),
            color = Color.Black,
            fontWeight = FontWeight.Bold,
            modifier = Modifier
                .background(GoldCoin, RoundedCornerShape(12.dp))
                .clickable(onClick = onWallet)
                .padding(horizontal = 10.dp, vertical = 6.dp),
        )
    }
}

/** A plain placeholder logo: an orange disc with the app's initial. */
@Composable
fun AppLogo(size: Dp) {
    Box(Modifier.size(size).background(Orange600, CircleShape), contentAlignment = Alignment.Center) {
        Text("S", color = Color.White, fontWeight = FontWeight.Bold, fontSize = (size.value / 2).sp)
    }
}
