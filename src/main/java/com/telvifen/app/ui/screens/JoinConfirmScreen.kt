/*
 * Renders the confirmation step for joining one or more slots of a match: it collects one in-game
 * name per chosen slot, checks the combined wallet against the entry cost, and hands the slots and
 * trimmed names back through onConfirmJoin. Match data, wallet figures, loading flags and messages
 * all come from AppViewModel as collected state, so the screen recomposes whenever the view model
 * publishes. It asks the view model to load the match detail when opened and to refresh it on
 * pull, and it treats a published success message as the sign that the join finished. Small
 * private composables lay out the match facts and a coin summary card.
 */
package com.telvifen.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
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
import com.telvifen.app.ui.components.PullRefreshLayout
import com.telvifen.app.ui.theme.Gray100
import com.telvifen.app.ui.theme.Orange600
import com.telvifen.app.ui.viewmodel.AppViewModel

/**
 * Shows a spinner until the match is known, then the match summary, a name field per slot, a coin
 * warning when the wallet falls short, and either a join button or an add-coins link. Slot order
 * is normalised by sorting, and every list passed out keeps that order.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun JoinConfirmScreen(
    viewModel: AppViewModel,
    matchId: String,
    slotNumbers: List<Int>,
    onBack: () -> Unit,
    onNavigateToAddCoins: () -> Unit,
    onConfirmJoin: (List<Int>, List<String>) -> Unit,
    onJoined: () -> Unit,
) {
    val matches by viewModel.matches.collectAsState()
    val selectedMatch by viewModel.selectedMatch.collectAsState()
    // Prefers the detailed selectedMatch when it belongs to this matchId and otherwise falls back
    // to the summary list, so a stale selection from another match is never shown.
    val match = if (selectedMatch?.id == matchId) {
        selectedMatch
    } else {
        matches.firstOrNull { it.id == matchId }
    }
    val balance by viewModel.balance.collectAsState()
    val user by viewModel.currentUser.collectAsState()
    val isRefreshing by viewModel.isRefreshing.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    val errorMessage by viewModel.errorMessage.collectAsState()
    val successMessage by viewModel.successMessage.collectAsState()
    val sortedSlots = remember(slotNumbers) { slotNumbers.sorted() }
    // An empty slot list still counts as one join, so requiredCoins is at least one entry fee and
    // one name slot exists in playerNames.
    val joinCount = sortedSlots.size.coerceAtLeast(1)
    // Keyed on matchId and the sorted slots, so typed names are discarded and reset to blanks
    // whenever the match or the slot selection changes.
    var playerNames by remember(matchId, sortedSlots) {
        mutableStateOf(List(joinCount) { "" })
    }

    // Resizes the name list to joinCount when the sizes disagree, dropping any names already
    // typed.
    LaunchedEffect(joinCount) {
        if (playerNames.size != joinCount) {
            playerNames = List(joinCount) { "" }
        }
    }

    val entryFee = match?.entryFee ?: 0.0
    val walletWinnings = user?.winnings ?: 0.0
    val totalWallet = balance + walletWinnings
    // Worked example: 3 slots at an entry fee of 25.0 need 75.0; with balance 50.0 plus winnings
    // 20.0 the total of 70.0 is short, so isShortOfCoins becomes true for a paid-entry match.
    val requiredCoins = joinCount * entryFee
    val isShortOfCoins = match != null && MatchDisplay.isPaidEntry(match) && totalWallet < requiredCoins
    // Each name must be at least 3 characters after trimming, so "  ab " fails, and the list must
    // hold exactly joinCount entries.
    val isValid = playerNames.size == joinCount &&
        playerNames.all { it.trim().length >= 3 }

    // Only numeric ids trigger a detail load; a non-numeric id leaves match to come from the
    // matches list alone.
    LaunchedEffect(matchId) {
        matchId.toIntOrNull()?.let { viewModel.loadMatchDetail(it) }
    }

    // Runs again for each new successMessage; a non-null value is cleared through the view model
    // before onJoined is called.
    LaunchedEffect(successMessage) {
        if (successMessage != null) {
            viewModel.clearSuccess()
            onJoined()
        }
    }

    // The effects above are registered before this early return, so the detail load starts even
    // while the spinner is shown. Values derived earlier use fallbacks such as a 0.0 fee until the
    // match arrives.
    if (match == null) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(color = Orange600)
        }
        return
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Confirm Join", fontWeight = FontWeight.Bold) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.background),
            )
        },
        containerColor = MaterialTheme.colorScheme.background,
    ) { padding ->
        PullRefreshLayout(
            isRefreshing = isRefreshing,
            onRefresh = {
                matchId.toIntOrNull()?.let { viewModel.refreshMatchDetail(it) }
            },
            modifier = Modifier
                .padding(padding)
                .fillMaxSize(),
        ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            Card(
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
                elevation = CardDefaults.cardElevation(defaultElevation = 4.dp),
                modifier = Modifier.fillMaxWidth(),
            ) {
                Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    // A blank title falls back to the mode followed by "Match".
                    Text(match.title.ifBlank { "${match.mode} Match" }, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                    Row(horizontalArrangement = Arrangement.spacedBy(24.dp)) {
                        DetailCol("Balance", CoinConfig.formatPoints(match.entryFee))
                        DetailCol("Prize", "+${CoinConfig.formatPoints(match.prizePool)}")
                        DetailCol("Players", match.players)
                    }
                    Row(horizontalArrangement = Arrangement.spacedBy(24.dp)) {
                        DetailCol("Expiry", MatchDisplay.spotFillLabel(match))
                        DetailCol(
                            "Result",
                            when {
                                // Declared is tested before Updating, so a match satisfying both
                                // shows "Declared"; anything else is "Scheduled".
                                MatchDisplay.resultDeclaredDisplay(match) -> "Declared"
                                MatchDisplay.resultUpdateDisplay(match) -> "Updating"
                                else -> "Scheduled"
                            },
                        )
                    }
                }
            }

            Text("Enter Player Details", fontSize = 18.sp, fontWeight = FontWeight.Bold)
            Text("Order: IGL, A, B, C", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)

            // The card index matches the index in playerNames, so the name typed in the n-th card
            // pairs with the n-th smallest slot number.
            sortedSlots.forEachIndexed { index, slotNumber ->
                Card(
                    shape = RoundedCornerShape(16.dp),
                    colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
                    elevation = CardDefaults.cardElevation(defaultElevation = 4.dp),
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Column(
                        Modifier
                            .fillMaxWidth()
                            .padding(16.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text("Slot $slotNumber", fontWeight = FontWeight.Bold)
                            Spacer(modifier = Modifier.width(8.dp))
                            Text(
                                MatchDisplay.roleLabel(teamPosition(slotNumber)),
                                color = Orange600,
                            )
                        }
                        // Edits build a new list, padding with blanks when the index lies past the
                        // end, and assign it to the state. Assigning a new list is what makes the
                        // change visible to recomposition.
                        OutlinedTextField(
                            value = playerNames.getOrElse(index) { "" },
                            onValueChange = { value ->
                                playerNames = playerNames.toMutableList().also { names ->
                                    while (names.size <= index) names.add("")
                                    names[index] = value
                                }
                            },
                            placeholder = { Text("Type Your In-Game Name") },
                            shape = RoundedCornerShape(12.dp),
                            modifier = Modifier.fillMaxWidth(),
                        )
                    }
                }
            }

            // Shown only when the match is paid-entry and the combined wallet is below joinCount
            // times the entry fee.
            if (isShortOfCoins) {
                Card(
                    shape = RoundedCornerShape(12.dp),
                    colors = CardDefaults.cardColors(
                        containerColor = Color(0xFFFFF3E0),
                    ),
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Text(
                        "Insufficient Coins. Need ${CoinConfig.formatCoins(requiredCoins)}.",
                        color = Color(0xFFE65100),
                        fontWeight = FontWeight.Bold, modifier = Modifier.padding(12.dp),
                    )
                }
            }

            // The figure shown is balance plus winnings, the same total used for the shortfall
            // check.
            Text(
                "WALLET BALANCE: ${CoinConfig.formatCoins(totalWallet)}",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
            )

            errorMessage?.let { msg ->
                Text(msg, color = MaterialTheme.colorScheme.error, fontSize = 14.sp)
            }

            // When coins are short, the join button is replaced by a link that calls onBack and
            // then onNavigateToAddCoins, in that order, so Add Money replaces this screen.
            if (isShortOfCoins) {
                TextButton(
                    onClick = {
                        onBack()
                        onNavigateToAddCoins()
                    },
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Text("Add Coins to continue →", color = Orange600, fontWeight = FontWeight.Bold)
                }
            } else {
                // Sends sortedSlots with the trimmed names, position for position. The button
                // stays disabled while isLoading is true, which prevents a second submit during a
                // pending join.
                Button(
                    onClick = {
                        onConfirmJoin(
                            sortedSlots,
                            playerNames.map { it.trim() },
                        )
                    },
                    enabled = isValid && !isLoading,
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(containerColor = Orange600),
                    shape = RoundedCornerShape(12.dp),
                ) {
                    // For example, joinCount 1 gives "JOIN 1 SLOT" and joinCount 3 gives "JOIN 3
                    // SLOTS".
                    Text(
                        if (isLoading) "JOINING..." else "JOIN $joinCount SLOT${if (joinCount > 1) "S" else ""}",
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
        }
        }
    }
}

// Maps a slot number to its position letter within a team of four.
private fun teamPosition(slot: Int): String = when ((slot - 1) % 4) {
    // Slots cycle in groups of four starting at 1, so slot 5 gives (5-1)%4 = 0 and "A". Slot 0 or
    // a negative slot gives a negative remainder in Kotlin and lands on "D".
    0 -> "A"
    1 -> "B"
    2 -> "C"
    else -> "D"
}

/**
 * Renders a compact grey card that stacks a glyph, a coin amount formatted by
 * CoinConfig.formatCoins, and a small caption.
 */
@Composable
private fun BalancePill(label: String, value: Double, modifier: Modifier = Modifier) {
    Card(
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = Gray100),
        modifier = modifier,
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp, vertical = 12.dp),
        ) {
            Text("\ud83e\ude99", fontSize = 14.sp)
            // The amount is formatted as coins, matching the wallet line on the main screen.
            Text(CoinConfig.formatCoins(value), fontWeight = FontWeight.Bold, fontSize = 14.sp)
            Text(
                label,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 10.sp,
            )
        }
    }
}

/**
 * Lays out a small muted caption above a semibold value. The match summary rows place several of
 * these side by side.
 */
@Composable
private fun DetailCol(label: String, value: String, modifier: Modifier = Modifier) {
    Column(modifier = modifier) {
        Text(label, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 11.sp)
        Text(value, fontWeight = FontWeight.SemiBold, fontSize = 13.sp)
    }
}
