/*
 * Walks through game navigation after login: opening a game from the full list and from a hub,
 * matches split by tab, an empty tab's placeholder, the winners of a result, and announcements
 * opened from home. waitGone confirms that a tab hides matches of the other states.
 */
package com.telvifen.app

import org.junit.Test

class GamesTest : AppTestBase() {
    @Test
    fun allGamesAndHubGamesOpenTheGamesMatches() {
        login()
        click("All Games")
        click("Free Fire")
        waitFor("Free Fire Squad Scrim")
        back()
        // back() taps the bar's arrow; pressBack() then goes one step further out through the back
        // dispatcher.
        pressBack()
        click("Board Games")
        click("Ludo")
        waitFor("Ludo Duo Cup")
    }

    @Test
    fun matchesAreSplitByTab() {
        login()
        click("All Games")
        click("All Matches")
        waitFor("Ludo Duo Cup")
        waitFor("Free Fire Squad Scrim")
        click("Live")
        waitFor("BGMI Solo Classic")
        waitGone("Ludo Duo Cup")
        click("Results")
        waitFor("Free Fire Clash Final")
        waitGone("BGMI Solo Classic")
    }

    @Test
    fun emptyTabShowsItsPlaceholder() {
        login()
        click("All Games")
        click("Ludo")
        click("Live")
        waitFor("No live matches")
    }

    @Test
    fun resultDetailListsTheWinners() {
        login()
        click("All Games")
        click("All Matches")
        click("Results")
        click("Result")
        waitFor("#1 ace_gamer")
        waitFor("+600 Coins")
    }

    @Test
    fun announcementsOpenFromHome() {
        login()
        click("Weekend Mega Cup")
        waitFor("Announcements")
        waitFor("Maintenance")
    }
}
