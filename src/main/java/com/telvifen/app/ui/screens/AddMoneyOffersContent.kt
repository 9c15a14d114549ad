/*
 * Renders the add-money screen body: an offers label, a bordered scrolling list of coin packs, an
 * optional error card and a payment progress bar. Each row is built by OfferItem, which gets the
 * same State holders, scope, view model, payment launcher and the writable processingPackId, so
 * every row and this screen share one payment state. The State objects are read inside this
 * function rather than unwrapped by the caller, so changes to the values they hold recompose this
 * layout.
 */
package com.telvifen.app.ui.screens

import android.content.Context
import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telvifen.app.data.model.CoinPackOffer
import com.telvifen.app.ui.theme.Danger
import com.telvifen.app.ui.theme.Orange600
import com.telvifen.app.ui.viewmodel.AppViewModel
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun AddMoneyOffersContent(
    coinPacks: State<List<CoinPackOffer>>,
    isLoading: State<Boolean>,
    paymentInProgress: State<Boolean>,
    scope: CoroutineScope,
    viewModel: AppViewModel,
    paymentLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    context: Context,
    processingPackId: MutableIntState,
    errorMessage: State<String?>,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 16.dp),
    ) {
        Spacer(Modifier.height(8.dp))

        // ── Offers section label ──
        Text(
            "OFFERS",
            fontSize = 11.sp,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontWeight = FontWeight.Bold,
            letterSpacing = 1.sp,
        )
        Spacer(Modifier.height(10.dp))

        // ── Bordered frame around the offer list ──
        // weight(1f) gives the list all the height the other children leave free. This keeps the
        // error card and progress bar pinned below it rather than pushed off screen by a long
        // list. Only the top corners are rounded (22dp), and the bottom edge stays square.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .border(1.dp, Orange600.copy(alpha = 0.35f), RoundedCornerShape(22.dp, 22.dp, 0.dp, 0.dp))
                .background(MaterialTheme.colorScheme.surface.copy(alpha = 0.95f), RoundedCornerShape(22.dp, 22.dp, 0.dp, 0.dp))
                .padding(12.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            LazyColumn(
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                val packs = coinPacks.value
                // Rows are keyed by pack id, so a row keeps its item state when packs are
                // reordered. Compose's lazy list throws if two packs share an id.
                items(
                    count = packs.size,
                    key = { i -> packs[i].id },
                ) { i ->
                    OfferItem(
                        pack = packs[i],
                        isLoading = isLoading,
                        paymentInProgress = paymentInProgress,
                        scope = scope,
                        viewModel = viewModel,
                        paymentLauncher = paymentLauncher,
                        context = context,
                        processingPackId = processingPackId,
                    )
                }
            }
        }

        // ── Error card (shown below offers when there's an error) ──
        if (errorMessage.value != null) {
            Spacer(Modifier.height(10.dp))
            Card(
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(
                    containerColor = Danger.copy(alpha = 0.12f),
                ),
            ) {
                ErrorCardContent(errorMessage = errorMessage)
            }
        }

        // Show payment progress
        if (paymentInProgress.value || processingPackId.intValue > 0) {
            Spacer(Modifier.height(8.dp))
            LinearProgressIndicator(
                modifier = Modifier.fillMaxWidth(),
                color = Orange600,
                trackColor = Orange600.copy(alpha = 0.2f),
            )
        }
        Spacer(Modifier.height(12.dp))
    }
}
