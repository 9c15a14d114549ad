/*
 * Home, the games lists and the matches list. Home shows the hubs and the latest announcement; a
 * game leads to its matches, split into live, upcoming and result tabs.
 */
package com.telvifen.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telvifen.app.ui.components.ClashyMainTopBar
import com.telvifen.app.ui.components.PullRefreshLayout
import com.telvifen.app.ui.theme.Orange600
import com.telvifen.app.ui.viewmodel.AppViewModel

/**
 * Collects the user, balance, hubs and announcements from the view model and lays them out in one
 * lazy list. The list holds an optional announcement card, a heading, one card per hub and an All
 * Games button.
 */
@Composable
fun HomeScreen(
    viewModel: AppViewModel,
    onOpenHub: (String) -> Unit,
    onAllGames: () -> Unit,
    onAnnouncements: () -> Unit,
    onSupport: () -> Unit,
    onWallet: () -> Unit,
) {
    // Each collectAsState recomposes this screen whenever its flow emits, so the top bar and the
    // list follow the view model without any manual refresh.
    val user by viewModel.currentUser.collectAsState()
    val balance by viewModel.balance.collectAsState()
    val hubs by viewModel.hubs.collectAsState()
    val announcements by viewModel.announcements.collectAsState()
    // Keyed on Unit, loadHome runs once when the screen enters composition, not on each
    // recomposition; it runs again only if the screen leaves composition and comes back.
    LaunchedEffect(Unit) { viewModel.loadHome() }
    Column(Modifier.fillMaxSize()) {
        // A null user shows the name Player. The coin figure comes from totalCoins, given the user
        // (which may be null) and the balance.
        ClashyMainTopBar(user?.username ?: "Player", totalCoins(user, balance), onSupport, onWallet)
        LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // Only the first entry of the list gets a card. An empty list adds no item at all, so
            // the Game Hubs heading becomes the first row.
            announcements.firstOrNull()?.let { latest ->
                item {
                    // Tapping this card calls onAnnouncements, which opens the whole announcements
                    // list rather than this single entry.
                    InfoCard(latest.title, latest.message, onAnnouncements)
                }
            }
            item { Text("Game Hubs", fontWeight = FontWeight.Bold, fontSize = 18.sp) }
            // Lazy list keys must be unique, so each hub needs its own id. Tapping a card passes
            // that hub's id to onOpenHub.
            items(hubs, key = { it.id }) { hub -> InfoCard(hub.name, "Tap to see its games") { onOpenHub(hub.id) } }
            item {
                Button(onClick = onAllGames, modifier = Modifier.fillMaxWidth(), colors = ButtonDefaults.buttonColors(containerColor = Orange600)) {
                    Text("All Games")
                }
            }
        }
    }
}

/**
 * Draws a titled card. The click modifier is added only when onClick is non-null, so a card
 * without one takes no taps and shows no press feedback.
 */
@Composable
internal fun InfoCard(title: String, text: String, onClick: (() -> Unit)? = null) {
    Card(
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        modifier = Modifier.fillMaxWidth().let { if (onClick != null) it.clickable(onClick = onClick) else it },
    ) {
        Column(Modifier.padding(16.dp)) {
            Text(title, fontWeight = FontWeight.Bold, fontSize = 16.sp)
            // A blank text, such as the empty string the game cards pass, drops the second line
            // entirely instead of leaving an empty gap.
            if (text.isNotBlank()) Text(text, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
        }
    }
}

/**
 * Lists every game after a fixed All Matches card. That card opens matches with the id all, and
 * each game card opens matches with its own id.
 */
@Composable
fun GamesScreen(viewModel: AppViewModel, onOpenMatches: (String) -> Unit) {
    val games by viewModel.games.collectAsState()
    // loadGames runs once on entry, and the list fills in as the games flow emits.
    LaunchedEffect(Unit) { viewModel.loadGames() }
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        item { Text("Games", fontWeight = FontWeight.Bold, fontSize = 22.sp) }
        item { InfoCard("All Matches", "Every game's matches") { onOpenMatches("all") } }
        // Game cards pass an empty text, so InfoCard shows only the name.
        items(games, key = { it.id }) { game -> InfoCard(game.name, "") { onOpenMatches(game.id) } }
    }
}

/**
 * Shows only the games whose hubId equals the given hubId, under a top bar titled with that hub's
 * name.
 */
@Composable
fun HubGamesScreen(viewModel: AppViewModel, hubId: String, onBack: () -> Unit, onOpenMatches: (String) -> Unit) {
    val hubs by viewModel.hubs.collectAsState()
    val games by viewModel.games.collectAsState()
    LaunchedEffect(Unit) { viewModel.loadGames() }
    // The filter runs again on each recomposition, so a new emission of games updates the list; a
    // game with another hubId never appears here.
    val hubGames = games.filter { it.hubId == hubId }
    // The title falls back to Games while hubs holds no entry with this id.
    Scaffold(topBar = { BackTopBar(hubs.firstOrNull { it.id == hubId }?.name ?: "Games", onBack) }) { padding ->
        if (hubGames.isEmpty()) {
            // The note shows whenever the filtered list is empty, and that includes the time
            // before the games flow has been filled.
            Column(Modifier.padding(padding)) { EmptyNote("No games in this hub yet") }
        } else {
            LazyColumn(Modifier.padding(padding), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                items(hubGames, key = { it.id }) { game -> InfoCard(game.name, "") { onOpenMatches(game.id) } }
            }
        }
    }
}

/** The "all" game id lists every game's matches. Tab 1, upcoming, is shown first. */
@Composable
fun MatchesScreen(
    viewModel: AppViewModel,
    gameId: String,
    onMatchClick: (String) -> Unit,
    onJoin: (String) -> Unit,
    onResultClick: (String) -> Unit,
    onWallet: () -> Unit,
    onBack: () -> Unit,
) {
    val matches by viewModel.matches.collectAsState()
    val games by viewModel.games.collectAsState()
    val isRefreshing by viewModel.isRefreshing.collectAsState()
    // Kept as the State itself and handed on, so this screen never reads the message value.
    val errorMessage = viewModel.errorMessage.collectAsState()
    // A State holder, so MatchesScreenTabContent gets the same holder and can read or set the tab.
    // remember keeps the choice across recompositions but not once the screen leaves composition.
    val selectedTab = remember { mutableIntStateOf(1) }
    // Keyed on gameId, so matches reload when the screen shows another game, but not on
    // recomposition.
    LaunchedEffect(gameId) { viewModel.loadMatches(gameId) }
    // For the id all, the title stays Matches unless some game carries that id.
    val title = games.firstOrNull { it.id == gameId }?.name ?: "Matches"
    Scaffold(topBar = {
        BackTopBar(title, onBack) {
            IconButton(onClick = onWallet) { Icon(Icons.Filled.AccountBalanceWallet, contentDescription = "Wallet") }
        }
    }) { padding ->
        Column(Modifier.padding(padding).fillMaxSize()) {
            // Tab indices follow the label order: 0 is Live, 1 is Upcoming and 2 is Results.
            TabRow(selectedTabIndex = selectedTab.intValue) {
                listOf("Live", "Upcoming", "Results").forEachIndexed { index, label ->
                    Tab(selected = selectedTab.intValue == index, onClick = { selectedTab.intValue = index }, text = { Text(label) })
                }
            }
            // A pull calls refreshMatches with the same gameId, and isRefreshing drives the
            // indicator.
            PullRefreshLayout(isRefreshing, onRefresh = { viewModel.refreshMatches(gameId) }, modifier = Modifier.fillMaxSize()) {
                // Status strings are matched exactly. A match whose status is cancelled, or Live
                // with a capital letter, falls into none of the three lists.
                MatchesScreenTabContent(
                    selectedTab = selectedTab,
                    liveMatches = matches.filter { it.status == "live" },
                    upcomingMatches = matches.filter { it.status == "upcoming" },
                    gameCompletedMatches = matches.filter { it.status == "completed" },
                    errorMessage = errorMessage,
                    onNavigateToMatchDetail = onMatchClick,
                    onNavigateToJoin = onJoin,
                    onNavigateToMatchResult = onResultClick,
                )
            }
        }
    }
}

/**
 * Centres an icon, a bold title and a grey subtitle in all the space it is given.
 */
@Composable
internal fun MatchEmptyState(icon: ImageVector, title: String, subtitle: String) {
    Column(
        Modifier.fillMaxSize().padding(32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        // contentDescription is null, so accessibility services skip the icon and read only the
        // two texts.
        Icon(icon, contentDescription = null, tint = Orange600, modifier = Modifier.size(56.dp))
        Spacer(Modifier.height(12.dp))
        Text(title, fontWeight = FontWeight.Bold, fontSize = 18.sp)
        Text(subtitle, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
    }
}
