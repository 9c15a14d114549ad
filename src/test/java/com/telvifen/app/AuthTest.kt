/*
 * Checks sign-up and sign-in through the UI against StubServer. Registration refuses a form with
 * blank fields, shows both legal texts taken from the server settings, then creates the account. A
 * taken username is refused. A wrong password is refused before a correct login, and logout clears
 * the current user.
 */
package com.telvifen.app

import com.telvifen.stub.StubServer
import org.junit.Assert.assertEquals
import org.junit.Test

class AuthTest : AppTestBase() {
    @Test
    fun registerRefusesEmptyFieldShowsTermsThenCreatesAccount() {
        click("New here? Create an account")
        type("Username", "newbie")
        click("Register")
        // Only the username is filled, so the view model's blank check stops the form before any
        // request.
        waitFor("Please fill all fields")
        click("Terms & Conditions")
        waitFor(StubServer.settings.getString("terms_text"))
        back()
        click("Privacy Policy")
        waitFor(StubServer.settings.getString("privacy_text"))
        back()
        type("Email", "new@example.com")
        type("Phone Number", "9000000009")
        type("Password", "pass1234")
        click("Register")
        waitFor("Hi, newbie")
    }

    @Test
    fun registerRefusesTakenUsername() {
        click("New here? Create an account")
        type("Username", "demo")
        type("Email", "x@example.com")
        type("Phone Number", "1")
        type("Password", "pass1234")
        click("Register")
        waitFor("Username already taken")
    }

    @Test
    fun wrongPasswordRefusedThenLoginAndLogout() {
        type("Username", "demo")
        type("Password", "wrong")
        click("Login")
        waitFor("Invalid username or password")
        type("Password", "demo123")
        click("Login")
        waitFor("Hi, demo")
        openProfileTab()
        click("Logout")
        waitFor("New here? Create an account")
        // Confirms that logout cleared the user in the view model, not only the screen.
        assertEquals(null, viewModel.currentUser.value)
    }
}
