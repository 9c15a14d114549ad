/*
 * Covers match detail and joining against StubServer after login: detail texts and their links,
 * paying the fee for two slots, a join kept disabled by short names, a slot taken by another
 * account between choosing and joining, and the add-money path when the balance is too low.
 * Balance checks compare viewModel.balance with fixed amounts.
 */
package com.telvifen.app

import androidx.compose.ui.test.hasSetTextAction
import com.telvifen.app.data.ApiClient
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class MatchTest : AppTestBase() {
    private fun openAllMatches() {
        login()
        click("All Games")
        click("All Matches")
        waitFor("Free Fire Squad Scrim")
    }

    @Test
    fun detailShowsTheMatchAndLeadsToJoinWalletAndAddMoney() {
        openAllMatches()
        click("Details")
        waitFor("Entry fee: 10 Coins")
        waitFor("2/12 spots filled")
        click("Add Money")
        waitFor("Starter Pack")
        pressBack()
        click("Join Match")
        waitFor("Slot 3")
        back()
        click("Wallet: 120 Coins")
        waitFor("Total Coins")
    }

    @Test
    fun joiningTakesTheFeeAndTheSlots() {
        openAllMatches()
        click("Join")
        click("Slot 3")
        click("Slot 4")
        click("Continue (2)")
        waitFor("Enter Player Details")
        val fields = compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().size
        // One name field per chosen slot.
        assertEquals(2, fields)
        // Both names go to index 0; the test relies on a filled field no longer matching the label
        // text.
        type("Type Your In-Game Name", "Alpha", 0)
        type("Type Your In-Game Name", "Bravo", 0)
        click("JOIN 2 SLOTS")
        waitFor("3 Taken")
        waitFor("4 Taken")
        // Example: a 100 balance minus two slots at the entry fee of 10 leaves 80.
        assertEquals(80.0, viewModel.balance.value, 0.0)
    }

    @Test
    fun shortNamesKeepTheJoinButtonDisabled() {
        openAllMatches()
        click("Join")
        click("Slot 5")
        click("Continue (1)")
        type("Type Your In-Game Name", "ab")
        click("JOIN 1 SLOT")
        // The balance stays at 100 and no success message is set, so the tap did not join.
        assertEquals(100.0, viewModel.balance.value, 0.0)
        assertEquals(null, viewModel.successMessage.value)
    }

    @Test
    fun slotTakenMeanwhileIsRefused() {
        openAllMatches()
        click("Join")
        click("Slot 6")
        click("Continue (1)")
        type("Type Your In-Game Name", "Alpha")
        // Another player takes the slot first.
        runBlocking {
            // A second client signed in as another account joins slot 6 of match "1" directly, so
            // the app's own join meets a slot that is already taken.
            ApiClient(compose.activity.getString(R.string.api_base_url)).apply { login("ace_gamer", "secret1") }
                .join("1", listOf(6), listOf("Other"))
        }
        click("JOIN 1 SLOT")
        waitFor("Slot already taken")
        // The refused join leaves the balance unchanged.
        assertEquals(100.0, viewModel.balance.value, 0.0)
    }

    @Test
    fun tooLittleBalanceSendsToAddMoney() {
        login()
        click("All Games")
        click("Ludo")
        click("Join")
        click("Slot 1")
        click("Continue (1)")
        waitFor("Insufficient Coins. Need 150 Coins.")
        click("Add Coins to continue →")
        waitFor("Starter Pack")
    }
}
