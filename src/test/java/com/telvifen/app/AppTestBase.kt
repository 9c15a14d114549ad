/*
 * Starts the backend stand-in with fresh data and MainActivity for each test, with helpers that
 * wait for the app's network answers.
 */
package com.telvifen.app

import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import com.telvifen.app.ui.viewmodel.AppViewModel
import com.telvifen.stub.StubServer
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * A fixed screen size gives the same layout on every run. StubServer starts in init, which runs
 * before the rule below is created, so the server is up before MainActivity launches.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h1000dp")
abstract class AppTestBase {
    init { StubServer.start() }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Looked up from the activity on each access, so it returns the instance the screens use.
     */
    val viewModel: AppViewModel get() = ViewModelProvider(compose.activity)[AppViewModel::class.java]

    /**
     * Polls the merged semantics tree for up to 10 seconds. substring allows partial matches, as
     * used for long legal texts.
     */
    fun waitFor(text: String, substring: Boolean = false) {
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty() }
    }

    /**
     * Waits for exact matches only, until none remain or 10 seconds pass.
     */
    fun waitGone(text: String) {
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty() }
    }

    /**
     * Only nodes that have both the text and a click action count, so a plain heading with the
     * same words is never tapped. The first match is clicked, and the helper waits for idle
     * afterwards.
     */
    fun click(text: String, substring: Boolean = false) {
        compose.waitUntil(10_000) {
            compose.onAllNodes(hasText(text, substring) and hasClickAction()).fetchSemanticsNodes().isNotEmpty()
        }
        compose.onAllNodes(hasText(text, substring) and hasClickAction())[0].scrolled().performClick()
        compose.waitForIdle()
    }

    fun back() {
        // Taps the first node labelled "Back", which is the arrow that BackTopBar draws.
        compose.onAllNodesWithContentDescription("Back")[0].performClick()
        compose.waitForIdle()
    }

    fun pressBack() {
        // Goes through the back dispatcher on the UI thread, so the screens' back handlers run;
        // back() instead taps the arrow.
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        compose.waitForIdle()
    }

    /**
     * Finds the field by label text and index. performTextReplacement replaces any earlier value.
     */
    fun type(label: String, value: String, index: Int = 0) {
        compose.onAllNodes(hasText(label) and hasSetTextAction())[index].scrolled().performTextReplacement(value)
    }

    /**
     * Scrolling fails when the node has no scrollable parent; runCatching ignores that, so the
     * action still runs.
     */
    private fun SemanticsNodeInteraction.scrolled() = apply { runCatching { performScrollTo() } }

    /**
     * Starts from the login screen and returns only after the home screen's "Game Hubs" text
     * appears.
     */
    fun login(username: String = "demo", password: String = "demo123") {
        waitFor("New here? Create an account")
        type("Username", username)
        type("Password", password)
        click("Login")
        waitFor("Game Hubs")
    }

    fun openProfileTab() {
        click("Profile")
        waitFor("My Profile")
    }
}
