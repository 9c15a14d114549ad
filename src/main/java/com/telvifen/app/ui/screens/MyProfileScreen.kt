/*
 * Shows a profile screen with two cards: one edits the first and last name and shows read-only
 * account details, the other changes the password. User data, loading state and messages come from
 * the view model's flows, while the text fields are held in local remembered state. The name
 * fields are refilled from the current user each time it changes. On entry the screen clears any
 * old success message and then asks the view model to load the profile. Both buttons pass the
 * current field values to the view model, and ProfileSectionCard gives each section the same
 * titled card frame.
 */
package com.telvifen.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telvifen.app.ui.theme.authBg
import com.telvifen.app.ui.theme.authCard
import com.telvifen.app.ui.theme.authMuted
import com.telvifen.app.ui.theme.authOnSurface
import com.telvifen.app.ui.theme.authPurple
import com.telvifen.app.ui.theme.Orange600
import com.telvifen.app.ui.viewmodel.AppViewModel

/**
 * Draws the whole profile screen from the view model's state; onBack is called only from the top
 * bar's back button.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MyProfileScreen(viewModel: AppViewModel, onBack: () -> Unit) {
    // collectAsState recomposes the screen whenever one of these flows emits, so messages and the
    // loading flag update without any extra wiring.
    val user by viewModel.currentUser.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    val errorMessage by viewModel.errorMessage.collectAsState()
    val successMessage by viewModel.successMessage.collectAsState()

    // remember keeps these values across recompositions but not across a configuration change,
    // because rememberSaveable is not used.
    var firstName by remember { mutableStateOf("") }
    var lastName by remember { mutableStateOf("") }
    var oldPassword by remember { mutableStateOf("") }
    var newPassword by remember { mutableStateOf("") }
    var confirmPassword by remember { mutableStateOf("") }
    // Each password field has its own visibility flag, so showing one field never reveals the
    // other two.
    var oldVisible by remember { mutableStateOf(false) }
    var newVisible by remember { mutableStateOf(false) }
    var confirmVisible by remember { mutableStateOf(false) }
    // Falls back to the user id when no user code is set.
    val userCode = user?.userCode?.takeIf { it.isNotBlank() }
        ?: user?.id?.takeIf { it.isNotBlank() }
        ?: "—"

    // Keyed on user, this runs again whenever the user value changes and overwrites any unsaved
    // name edits. For example, if the profile load finishes after the user has typed "Ann", the
    // field is reset to the loaded first name. A null user gives empty strings.
    LaunchedEffect(user) {
        firstName = user?.firstName ?: ""
        lastName = user?.lastName ?: ""
    }
    // Keyed on Unit, this runs once each time the screen enters composition. The success message
    // is cleared before loading so a message left over from an earlier visit is not shown again.
    LaunchedEffect(Unit) {
        viewModel.clearSuccess()
        viewModel.loadProfile()
    }

    Scaffold(
        containerColor = authBg,
        topBar = {
            TopAppBar(
                title = { Text("My profile") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        // Tapping this only calls onBack; unsaved edits and typed passwords are
                        // not kept when the screen leaves composition.
                        Icon(Icons.Default.ArrowBack, contentDescription = "Back")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = authBg),
            )
        },
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(rememberScrollState())
                .imePadding()
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            // Only the name fields in this card can be edited; the rest show the current user's
            // data and ignore input.
            ProfileSectionCard(title = "Edit Profile") {
                // Alignment.Top keeps both name fields lined up at the top even if one of them
                // grows taller.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    AuthTextFieldInRow(
                        value = firstName,
                        onValueChange = { firstName = it },
                        label = "First Name",
                        placeholder = { Text("First name") },
                    )
                    AuthTextFieldInRow(
                        value = lastName,
                        onValueChange = { lastName = it },
                        label = "Last Name",
                        placeholder = { Text("Last name") },
                    )
                }
                // The onValueChange lambda does nothing and readOnly is set, so this field only
                // displays data. orEmpty shows a blank field when the user or the value is null.
                AuthTextField(
                    value = user?.username.orEmpty(),
                    onValueChange = {},
                    label = "Username",
                    readOnly = true,
                )
                AuthTextField(
                    value = user?.phone.orEmpty(),
                    onValueChange = {},
                    label = "Phone Number",
                    leadingIcon = { Icon(Icons.Default.Phone, contentDescription = null) },
                    readOnly = true,
                )
                AuthTextField(
                    value = user?.email.orEmpty(),
                    onValueChange = {},
                    label = "Email",
                    readOnly = true,
                )
                // Shows the user code, or the id, or a dash when neither is set.
                AuthTextField(
                    value = userCode,
                    onValueChange = {},
                    label = "ID",
                    readOnly = true,
                )
                // Error and success messages use the same colour and are separate, so both can
                // appear at once if the view model sets both.
                errorMessage?.let { msg ->
                    Text(msg, color = Orange600, fontSize = 12.sp)
                }
                successMessage?.let { msg ->
                    Text(msg, color = Orange600, fontSize = 12.sp)
                }
                // Sends the names exactly as typed, with no checks on this screen. The button is
                // disabled while loading, so a second tap cannot start another update while one is
                // running.
                Button(
                    onClick = {
                        viewModel.updateProfileNames(firstName, lastName)
                    },
                    enabled = !isLoading,
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = authPurple),
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(48.dp),
                ) {
                    Text("Update profile")
                }
            }

            // This card's fields never take values from the user object. They start empty and are
            // cleared only by the change-password button.
            ProfileSectionCard(title = "Reset Password") {
                // The trailing icon flips oldVisible, and passwordVisible then switches the field
                // between masked and plain text.
                AuthTextField(
                    value = oldPassword,
                    onValueChange = { oldPassword = it },
                    label = "Old Password",
                    isPassword = true,
                    passwordVisible = oldVisible,
                    trailingIcon = { AuthShowPasswordToggle(oldVisible) { oldVisible = !oldVisible } },
                )
                AuthTextField(
                    value = newPassword,
                    onValueChange = { newPassword = it },
                    label = "New Password",
                    isPassword = true,
                    passwordVisible = newVisible,
                    trailingIcon = { AuthShowPasswordToggle(newVisible) { newVisible = !newVisible } },
                )
                AuthTextField(
                    value = confirmPassword,
                    onValueChange = { confirmPassword = it },
                    label = "Confirm New Password",
                    isPassword = true,
                    passwordVisible = confirmVisible,
                    trailingIcon = { AuthShowPasswordToggle(confirmVisible) { confirmVisible = !confirmVisible } },
                )
                // The button needs non-empty old and new passwords, but the confirmation may be
                // empty. The strings are passed to changePassword first, so clearing the fields
                // afterwards does not change the values sent. Clearing depends only on the local
                // check, not on what changePassword reports. For example, new "abc123" with
                // confirmation "abc123" has 6 characters and is cleared, but "abc12" keeps all
                // three fields.
                Button(
                    onClick = {
                        viewModel.changePassword(oldPassword, newPassword, confirmPassword)
                        // Clears the fields when the new password matches its confirmation and has at least 6 characters.
                        if (newPassword == confirmPassword && newPassword.length >= 6) {
                            oldPassword = ""
                            newPassword = ""
                            confirmPassword = ""
                        }
                    },
                    enabled = !isLoading && oldPassword.isNotEmpty() && newPassword.isNotEmpty(),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = authPurple),
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(48.dp)
                        .padding(bottom = 8.dp),
                ) {
                    Text("Change password")
                }
            }
        }
    }
}

/**
 * Wraps a section in a full-width card with 16dp rounded corners and no elevation, showing a bold
 * title and a fixed hint line above the caller's content.
 */
@Composable
private fun ProfileSectionCard(
    title: String,
    content: @Composable () -> Unit,
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = authCard),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            Text(title, color = authOnSurface, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            Text(
                "Fields marked read-only cannot be changed in the app.",
                color = authMuted,
                fontSize = 11.sp,
                modifier = Modifier.padding(bottom = 8.dp),
            )
            // The content is emitted inside the Column, so its fields stack under the hint with
            // the same 4dp spacing.
            content()
        }
    }
}
