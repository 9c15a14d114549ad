/*
 * The login and register screens and the text fields they share with the my-profile screen.
 * Signing in or up sets the view model's current user; MainActivity then moves to home.
 */
package com.telvifen.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telvifen.app.ui.components.AppLogo
import com.telvifen.app.ui.theme.Danger
import com.telvifen.app.ui.theme.authBg
import com.telvifen.app.ui.theme.authMuted
import com.telvifen.app.ui.theme.authOnSurface
import com.telvifen.app.ui.theme.authPurple
import com.telvifen.app.ui.viewmodel.AppViewModel

@Composable
fun AuthTextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    modifier: Modifier = Modifier.fillMaxWidth(),
    readOnly: Boolean = false,
    leadingIcon: (@Composable () -> Unit)? = null,
    isPassword: Boolean = false,
    passwordVisible: Boolean = false,
    trailingIcon: (@Composable () -> Unit)? = null,
    placeholder: (@Composable () -> Unit)? = null,
) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        readOnly = readOnly,
        singleLine = true,
        leadingIcon = leadingIcon,
        trailingIcon = trailingIcon,
        placeholder = placeholder,
        visualTransformation = if (isPassword && !passwordVisible) PasswordVisualTransformation() else VisualTransformation.None,
        shape = RoundedCornerShape(12.dp),
        colors = OutlinedTextFieldDefaults.colors(focusedBorderColor = authPurple, unfocusedLabelColor = authMuted),
        modifier = modifier,
    )
}

/** Shares the row's width equally with its siblings. */
@Composable
fun RowScope.AuthTextFieldInRow(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    placeholder: (@Composable () -> Unit)? = null,
) {
    AuthTextField(value, onValueChange, label, modifier = Modifier.weight(1f), placeholder = placeholder)
}

@Composable
fun AuthShowPasswordToggle(visible: Boolean, onToggle: () -> Unit) {
    IconButton(onClick = onToggle) {
        Icon(
            if (visible) Icons.Filled.VisibilityOff else Icons.Filled.Visibility,
            contentDescription = if (visible) "Hide password" else "Show password",
        )
    }
}

/** Logo, title, the caller's fields, the view model's error and a primary button. */
@Composable
private fun AuthForm(
    title: String,
    viewModel: AppViewModel,
    button: String,
    onSubmit: () -> Unit,
    fields: @Composable () -> Unit,
    footer: @Composable () -> Unit,
) {
    val isLoading by viewModel.isLoading.collectAsState()
    val errorMessage by viewModel.errorMessage.collectAsState()
    // A message left by another screen is not shown here.
    LaunchedEffect(Unit) { viewModel.clearError() }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(24.dp)
            .verticalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Spacer(Modifier.height(24.dp))
        AppLogo(size = 80.dp)
        Text(title, color = authOnSurface, fontSize = 24.sp, fontWeight = FontWeight.Bold)
        fields()
        errorMessage?.let { Text(it, color = Danger, fontSize = 13.sp) }
        Button(
            onClick = onSubmit,
            enabled = !isLoading,
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(containerColor = authPurple),
            modifier = Modifier.fillMaxWidth().height(48.dp),
        ) { Text(if (isLoading) "Please wait..." else button) }
        footer()
    }
}

@Composable
fun LoginScreen(viewModel: AppViewModel, onRegister: () -> Unit) {
    var username by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var visible by remember { mutableStateOf(false) }
    Box(Modifier.fillMaxSize().background(authBg)) {
        AuthForm("Login", viewModel, "Login", onSubmit = { viewModel.login(username, password) }, fields = {
            AuthTextField(username, { username = it }, "Username")
            AuthTextField(
                password, { password = it }, "Password", isPassword = true, passwordVisible = visible,
                trailingIcon = { AuthShowPasswordToggle(visible) { visible = !visible } },
            )
        }) {
            TextButton(onClick = onRegister) { Text("New here? Create an account", color = authMuted) }
        }
    }
}

/** The fields are kept while the legal pages are open above this screen. */
@Composable
fun RegisterScreen(
    viewModel: AppViewModel,
    onLogin: () -> Unit,
    onTermsConditions: () -> Unit,
    onPrivacyPolicy: () -> Unit,
) {
    var username by rememberSaveable { mutableStateOf("") }
    var email by rememberSaveable { mutableStateOf("") }
    var phone by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }
    Box(Modifier.fillMaxSize().background(authBg)) {
        AuthForm("Create Account", viewModel, "Register", onSubmit = { viewModel.register(username, email, phone, password) }, fields = {
            AuthTextField(username, { username = it }, "Username")
            AuthTextField(email, { email = it }, "Email")
            AuthTextField(phone, { phone = it }, "Phone Number")
            AuthTextField(password, { password = it }, "Password", isPassword = true)
            Text("By registering you accept our", color = authMuted, fontSize = 12.sp)
            Row {
                TextButton(onClick = onTermsConditions) { Text("Terms & Conditions") }
                TextButton(onClick = onPrivacyPolicy) { Text("Privacy Policy") }
            }
        }) {
            TextButton(onClick = onLogin) { Text("Already registered? Login", color = authMuted) }
        }
    }
}
