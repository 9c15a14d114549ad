/*
 * Covers the profile tab and the screens reached from it: the leaderboard, offer and support links
 * read from Robolectric's started-activity queue, a cancelled payment, the toast when no app opens
 * a link, name and password updates, referral and legal texts from StubServer settings, the
 * developer page hiding once its setting turns off, and the double back press that exits. Some
 * tests change StubServer.settings mid-test and then make the app reload them.
 */
package com.telvifen.app

import android.app.Activity
import android.content.Intent
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import kotlinx.coroutines.runBlocking
import com.telvifen.app.payment.PaymentWebViewActivity
import com.telvifen.stub.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class ProfileTest : AppTestBase() {
    @Test
    fun leaderboardAsTabAndFromProfile() {
        login()
        click("Leaderboard")
        waitFor("#1  ace_gamer")
        waitFor("#2  pro_player")
        openProfileTab()
        click("Leaderboard")
        waitFor("#1  ace_gamer")
        back()
        waitFor("My Profile")
    }

    @Test
    fun offersOpenTheirLinkSupportAndTheWalletTab() {
        login()
        click("Offers")
        click("First Deposit Bonus")
        // nextStartedActivity removes the intent from Robolectric's queue, so the checks consume
        // started activities in order.
        val opened = shadowOf(compose.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://example.com/first-deposit", opened.dataString)
        compose.onNode(hasContentDescription("Support")).performClick()
        assertEquals(StubServer.settings.getString("support_url"), shadowOf(compose.activity).nextStartedActivity.dataString)
        click("Value Pack")
        // The payment screen opens only after the order request returns, so the test waits for a
        // queued intent that has a component, which the payment activity's intent has.
        compose.waitUntil(10_000) { shadowOf(compose.activity).peekNextStartedActivity()?.component != null }
        val payment = shadowOf(compose.activity).nextStartedActivity
        assertEquals(PaymentWebViewActivity::class.java.name, payment.component?.className)
        // Sending RESULT_CANCELED back through the launcher makes the app report the cancelled
        // payment.
        compose.runOnUiThread { shadowOf(compose.activity).receiveResult(payment, Activity.RESULT_CANCELED, null) }
        waitFor("Payment cancelled")
        click("120 Coins")
        waitFor("Total Coins")
    }

    @Test
    fun aLinkThatNoAppOpensLeavesTheAppRunning() {
        login()
        click("Offers")
        // With checkActivities(true), Robolectric refuses intents that no activity resolves, so
        // opening the link fails and the toast appears.
        shadowOf(compose.activity.application).checkActivities(true)
        click("First Deposit Bonus")
        assertEquals("No app can open this link", ShadowToast.getTextOfLatestToast())
        compose.onNode(hasContentDescription("Support")).performClick()
        // After both failed launches the offers list is still shown.
        waitFor("First Deposit Bonus")
    }

    @Test
    fun profileShowsTheUserAndMyProfileUpdatesNames() {
        login()
        openProfileTab()
        waitFor("ID: SX1")
        click("My Profile")
        waitFor("demo@example.com")
        type("First Name", "Dana")
        click("Update profile")
        waitFor("Profile updated")
        // The new first name reaches the view model's user, so the server's answer went through
        // setUser.
        assertEquals("Dana", viewModel.currentUser.value?.firstName)
    }

    @Test
    fun passwordChangeChecksConfirmationAndOldPassword() {
        login()
        openProfileTab()
        click("My Profile")
        type("Old Password", "demo123")
        type("New Password", "newpass1")
        type("Confirm New Password", "newpass2")
        click("Change password")
        waitFor("New passwords do not match")
        // Now the confirmation matches but the old password is wrong, so the refusal comes from
        // outside the view model's own checks.
        type("Old Password", "wrong1")
        type("Confirm New Password", "newpass1")
        click("Change password")
        waitFor("Old password is wrong")
        type("Old Password", "demo123")
        type("New Password", "newpass1")
        type("Confirm New Password", "newpass1")
        click("Change password")
        waitFor("Password changed")
    }

    @Test
    fun referralAndSettingsOpenFromProfile() {
        login()
        openProfileTab()
        click("Refer & Earn")
        waitFor("SX1")
        waitFor(StubServer.settings.getString("referral_text"))
        back()
        click("Settings")
        click("Terms & Conditions")
        waitFor(StubServer.settings.getString("terms_text"))
    }

    @Test
    fun legalPagesFallBackToBuiltInTextWhenTheSettingIsBlank() {
        login()
        // A value made only of spaces, which the app is expected to treat as blank and replace
        // with its built-in text.
        StubServer.settings.put("privacy_text", "  ")
        // runBlocking waits for the settings to reload before the profile is opened.
        runBlocking { viewModel.refreshDeveloperText() }
        openProfileTab()
        click("Privacy Policy")
        waitFor("We protect your data", substring = true)
    }

    @Test
    fun appDeveloperPageLeavesOnceHidden() {
        login()
        openProfileTab()
        click("App Developer")
        waitFor(StubServer.settings.getString("developer_text"))
        StubServer.settings.put("developer_visible", "false")
        // Moving to STARTED and back to RESUMED replays the resume step; the test relies on that
        // to make the app read settings again.
        compose.activityRule.scenario.moveToState(Lifecycle.State.STARTED)
        compose.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        waitGone("App Developer")
        waitFor("My Profile")
    }

    @Test
    fun backOnHomeShowsTheHintAndASecondPressExits() {
        login()
        pressBack()
        waitFor("Press again to exit")
        // The first press only shows the hint and the activity keeps running; the second press
        // finishes it.
        assertTrue(!compose.activity.isFinishing)
        pressBack()
        assertTrue(compose.activity.isFinishing)
    }
}
