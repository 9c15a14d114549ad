/*
 * One match: its details with join and wallet actions, its declared result, and the slot picker
 * that leads to the join confirmation.
 */
package com.telvifen.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telvifen.app.data.CoinConfig
import com.telvifen.app.data.MatchDisplay
import com.telvifen.app.data.model.Match
import com.telvifen.app.ui.theme.Gray100
import com.telvifen.app.ui.theme.Orange600
import com.telvifen.app.ui.theme.RedeemYellow
import com.telvifen.app.ui.viewmodel.AppViewModel

/** Loads the match for a numeric id and gives the selected match once it is the one asked for. */
@Composable
private fun rememberMatch(viewModel: AppViewModel, matchId: String): Match? {
    // All three match screens here read this one selectedMatch from the view model.
    val selected by viewModel.selectedMatch.collectAsState()
    // Keyed on matchId, so the load repeats only when the id changes. An id such as abc does not
    // parse, so nothing is loaded, and the frame keeps its spinner unless the selected match
    // already has that id.
    LaunchedEffect(matchId) { matchId.toIntOrNull()?.let { viewModel.loadMatchDetail(it) } }
    // A match left selected by another screen is hidden until loadMatchDetail replaces it, so a
    // match with a different id never shows under this one.
    return selected?.takeIf { it.id == matchId }
}

/**
 * Wraps a screen in a back top bar and shows a centred spinner while match is null. body runs only
 * with a non-null match, so the screens need no null checks of their own.
 */
@Composable
private fun MatchFrame(title: String, match: Match?, onBack: () -> Unit, body: @Composable (Match) -> Unit) {
    Scaffold(topBar = { BackTopBar(title, onBack) }) { padding ->
        Box(Modifier.padding(padding).fillMaxSize()) {
            if (match == null) {
                CircularProgressIndicator(color = Orange600, modifier = Modifier.align(Alignment.Center))
            } else {
                body(match)
            }
        }
    }
}

@Composable
fun MatchDetailScreen(
    viewModel: AppViewModel,
    matchId: String,
    onBack: () -> Unit,
    onJoin: () -> Unit,
    onWalletTab: () -> Unit,
    onAddMoney: () -> Unit,
) {
    // Stays null until the selected match has this id, which keeps MatchFrame on the spinner.
    val match = rememberMatch(viewModel, matchId)
    val balance by viewModel.balance.collectAsState()
    val user by viewModel.currentUser.collectAsState()
    MatchFrame("Match Details", match, onBack) { m ->
        Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // A blank title is replaced by the mode; for example, mode Solo gives Solo Match.
            InfoCard(m.title.ifBlank { "${m.mode} Match" }, "${m.mode} • ${m.players} • ${m.startTime}")
            Text("Entry fee: ${CoinConfig.formatCoins(m.entryFee)}")
            Text("Prize pool: ${CoinConfig.formatCoins(m.prizePool)}")
            Text(MatchDisplay.spotFillLabel(m))
            Text("Status: ${m.status}")
            // The wallet total adds the balance and the user's winnings, using 0.0 when there is
            // no user. Balance 50.0 with winnings 20.0 shows formatCoins(70.0), and tapping the
            // line calls onWalletTab.
            Text(
                "Wallet: ${CoinConfig.formatCoins(balance + (user?.winnings ?: 0.0))}",
                color = RedeemYellow,
                modifier = Modifier.clickable(onClick = onWalletTab),
            )
            // Joining stays open for any status except completed, as long as a slot is free. Ten
            // slots with ten taken closes it even for an upcoming match, while nine taken keeps it
            // open.
            val open = m.status != "completed" && m.takenSlots.size < m.totalSlots
            Button(onClick = onJoin, enabled = open, modifier = Modifier.fillMaxWidth(), colors = ButtonDefaults.buttonColors(containerColor = Orange600)) {
                // The label follows the same flag as enabled, so a disabled button always reads
                // Joining closed.
                Text(if (open) "Join Match" else "Joining closed")
            }
            OutlinedButton(onClick = onAddMoney, modifier = Modifier.fillMaxWidth()) { Text("Add Money") }
        }
    }
}

@Composable
fun MatchResultDetailScreen(viewModel: AppViewModel, matchId: String, onBack: () -> Unit) {
    // Uses the same loading path as the details screen and shares the one selected match.
    val match = rememberMatch(viewModel, matchId)
    MatchFrame("Match Result", match, onBack) { m ->
        Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text(m.title.ifBlank { "${m.mode} Match" }, fontWeight = FontWeight.Bold, fontSize = 18.sp)
            // resultDeclaredDisplay decides whether winners are listed; otherwise
            // resultUpdateDisplay picks which of the two waiting messages to show.
            if (!MatchDisplay.resultDeclaredDisplay(m)) {
                Text(if (MatchDisplay.resultUpdateDisplay(m)) "Result is being updated" else "Result not declared yet")
            } else {
                // Winners are shown in ascending rank whatever order they arrive in, so ranks 3, 1
                // and 2 show as #1, #2 and #3.
                m.winners.sortedBy { it.rank }.forEach { w ->
                    InfoCard("#${w.rank} ${w.name}", "+${CoinConfig.formatCoins(w.prize)}")
                }
            }
        }
    }
}

/** Taken slots cannot be picked; tapping a free slot toggles it. */
@Composable
fun SlotSelectionScreen(viewModel: AppViewModel, matchId: String, onBack: () -> Unit, onSlotsSelected: (List<Int>) -> Unit) {
    val match = rememberMatch(viewModel, matchId)
    // Keyed on matchId, so the picked set starts empty again when the screen opens for another
    // match. It survives recomposition and reloads of the same match.
    var selected by remember(matchId) { mutableStateOf(setOf<Int>()) }
    MatchFrame("Select Slots", match, onBack) { m ->
        Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text(MatchDisplay.spotFillLabel(m), color = MaterialTheme.colorScheme.onSurfaceVariant)
            LazyVerticalGrid(
                columns = GridCells.Fixed(4),
                modifier = Modifier.weight(1f),
                contentPadding = PaddingValues(4.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Slots are numbered from 1 to totalSlots. A totalSlots of 0 gives an empty range
                // and an empty grid, and Continue stays disabled.
                items((1..m.totalSlots).toList()) { slot ->
                    val taken = slot in m.takenSlots
                    val picked = slot in selected
                    // Taken slots get a disabled click, so they can never enter the set; a second
                    // tap on a picked slot removes it again.
                    Box(
                        Modifier
                            .background(if (picked) Orange600 else Gray100, RoundedCornerShape(10.dp))
                            .clickable(enabled = !taken) { selected = if (picked) selected - slot else selected + slot }
                            .padding(vertical = 14.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        // A taken slot reads, for example, 3 Taken in grey, and a free one reads
                        // Slot 3 in white.
                        Text(if (taken) "$slot Taken" else "Slot $slot", color = if (taken) Color.Gray else Color.White, fontSize = 12.sp)
                    }
                }
            }
            // The picked set is passed on in ascending order, so picking 7, 2 and 5 passes [2, 5,
            // 7]. With nothing picked the button is disabled and reads Continue (0).
            Button(
                onClick = { onSlotsSelected(selected.sorted()) },
                enabled = selected.isNotEmpty(),
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = Orange600),
            ) { Text("Continue (${selected.size})") }
        }
    }
}
