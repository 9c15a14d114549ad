/*
 * Draws the profile card header as a composable lambda object with a column-scope receiver: a
 * centered column holding the logo, the username with an optional verified badge, and an
 * identifier line. All of the text comes from the user in the shared state, so a null user still
 * gets the logo and the fallback name, but no badge and no identifier line.
 */
package com.telvifen.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Verified
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telvifen.app.data.model.User
import com.telvifen.app.ui.components.AppLogo
import com.telvifen.app.ui.theme.GoldCoin
import com.telvifen.app.ui.theme.RedeemYellow

internal class ProfileHeaderContent(
    private val userState: State<User?>
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(cardScope: ColumnScope) {
        // Reading the state here makes the header recompose whenever the user changes.
        val user = userState.value
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp, vertical = 28.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            AppLogo(size = 100.dp)
            Spacer(Modifier.height(16.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    user?.username ?: "Player",
                    color = Color.White,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Bold
                )
                // Comparing to true treats a null user and a false flag the same way, so neither
                // shows a badge.
                if (user?.isVerified == true) {
                    Spacer(Modifier.width(6.dp))
                    Icon(
                        imageVector = Icons.Default.Verified,
                        contentDescription = null,
                        tint = GoldCoin,
                        modifier = Modifier.size(22.dp)
                    )
                }
            }
            // Show the user code, or the id when there is none, below the name
            val code = user?.userCode?.ifBlank { null } ?: user?.id ?: ""
            // A blank id also fails this check, so a bare "ID: " label never appears.
            if (code.isNotBlank()) {
                Spacer(Modifier.height(6.dp))
                Text(
                    "ID: $code",
                    color = RedeemYellow,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold
                )
            }
        }
    }
}
