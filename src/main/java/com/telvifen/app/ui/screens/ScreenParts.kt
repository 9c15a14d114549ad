/*
 * Layout pieces that several screens repeat: a top bar with a back arrow, a tappable menu row and
 * a centred empty-list note.
 */
package com.telvifen.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.telvifen.app.data.model.User

/**
 * Bar whose navigation icon calls onBack. Its "Back" content description is what
 * AppTestBase.back() looks up, so changing that text breaks the helper. actions defaults to an
 * empty slot, so screens without trailing buttons can leave it out.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun BackTopBar(title: String, onBack: () -> Unit, actions: @Composable RowScope.() -> Unit = {}) {
    // The container colour is the theme background, so the bar takes the screen's own colour
    // instead of the default top-bar colour.
    TopAppBar(
        title = { Text(title, fontWeight = FontWeight.Bold) },
        navigationIcon = {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") }
        },
        actions = actions,
        colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.background),
    )
}

/**
 * The whole row is one tap target. clickable comes before padding in the modifier chain, so the
 * padded edges respond to a tap as well.
 */
@Composable
internal fun MenuRow(icon: ImageVector, label: String, onClick: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon is only decoration and has no description. The label text is what screen
        // readers and the tests' text matching use to pick out the row.
        Icon(icon, contentDescription = null, modifier = Modifier.padding(end = 16.dp))
        Text(label)
    }
}

@Composable
internal fun EmptyNote(text: String) {
    // fillMaxSize takes all the space the parent gives, and the text is centred in it. In
    // TransactionHistoryScreen this places the note in the middle of the area below the bar.
    Box(Modifier.fillMaxSize().padding(24.dp), contentAlignment = Alignment.Center) {
        Text(text, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

/** Deposit balance, winnings and bonus together, as the top bars show them. */
internal fun totalCoins(user: User?, balance: Double): Double = balance + (user?.winnings ?: 0.0) + (user?.bonusCoins ?: 0.0)
