/*
 * Renders the body of the matches screen for whichever tab the caller's selectedTab holds. Each
 * tab shows either a scrolling list of MatchCard entries or a MatchEmptyState placeholder when
 * that tab's list is empty. The caller owns the tab state and all three lists, and this function
 * only reads them without changing the selected tab. Card actions are passed back as match ids
 * through the navigation callbacks, so the caller decides where they lead.
 */
package com.telvifen.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.Sensors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.telvifen.app.data.model.Match
import com.telvifen.app.ui.components.MatchCard

// Tab 0 shows live matches, tab 2 completed results, any other tab upcoming matches.
@Composable
internal fun MatchesScreenTabContent(
    selectedTab: MutableIntState,
    liveMatches: List<Match>,
    upcomingMatches: List<Match>,
    gameCompletedMatches: List<Match>,
    errorMessage: State<String?>,
    onNavigateToMatchDetail: (String) -> Unit,
    onNavigateToJoin: (String) -> Unit,
    onNavigateToMatchResult: (String) -> Unit
) {
    // Reading intValue here subscribes this composable to the tab state, so a tab change
    // recomposes it and swaps the branch. Tab 1 and any other value, such as -1 or 5, fall through
    // to the else branch.
    when (selectedTab.intValue) {
        0 -> {
            if (liveMatches.isEmpty()) {
                MatchEmptyState(
                    icon = Icons.Filled.Sensors,
                    title = "No live matches",
                    subtitle = "When admin starts a match, it will show here."
                )
            } else {
                LazyColumn(
                    contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    modifier = Modifier.fillMaxSize()
                ) {
                    // No key is given, so live cards are tracked by their position in the list.
                    items(liveMatches) { match ->
                        MatchCard(
                            match = match,
                            onViewDetails = { onNavigateToMatchDetail(match.id) },
                            onJoin = { onNavigateToJoin(match.id) }
                        )
                    }
                }
            }
        }
        // In this branch both card actions open the result screen, so the join action on a
        // completed match leads to its result instead of the join flow.
        2 -> {
            if (gameCompletedMatches.isEmpty()) {
                MatchEmptyState(
                    icon = Icons.Filled.EmojiEvents,
                    title = "No results yet",
                    subtitle = "Completed match winners will appear here."
                )
            } else {
                LazyColumn(
                    contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    modifier = Modifier.fillMaxSize()
                ) {
                    // Keying by id keeps each card tied to its match when the list reorders. Ids
                    // must be unique, because a LazyColumn rejects duplicate keys.
                    items(gameCompletedMatches, key = { it.id }) { match ->
                        MatchCard(
                            match = match,
                            onViewDetails = { onNavigateToMatchResult(match.id) },
                            onJoin = { onNavigateToMatchResult(match.id) }
                        )
                    }
                }
            }
        }
        else -> {
            if (upcomingMatches.isEmpty()) {
                // A non-null error message replaces the default subtitle. It appears only on this
                // tab and only while the upcoming list is empty.
                MatchEmptyState(
                    icon = Icons.Filled.Schedule,
                    title = "No upcoming matches",
                    subtitle = errorMessage.value ?: "New tournaments will be listed soon."
                )
            } else {
                LazyColumn(
                    contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    modifier = Modifier.fillMaxSize()
                ) {
                    // Like the live list, this list is unkeyed.
                    items(upcomingMatches) { match ->
                        MatchCard(
                            match = match,
                            onViewDetails = { onNavigateToMatchDetail(match.id) },
                            onJoin = { onNavigateToJoin(match.id) }
                        )
                    }
                }
            }
        }
    }
}
