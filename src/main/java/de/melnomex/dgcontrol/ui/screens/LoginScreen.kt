/*
 * Lets the user sign in with email and password. The fields, an optional error message resource
 * and a busy flag live in remembered state. submit checks the fields, then calls login in a
 * coroutine and either stores the response in the session holder or sets the message that matches
 * the failure. Storing the response is all it takes to leave this screen, because the app root
 * reacts to the session.
 */
package de.melnomex.dgcontrol.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import de.melnomex.dgcontrol.R
import de.melnomex.dgcontrol.auth.AuthSessionHolder
import de.melnomex.dgcontrol.network.ControlApi
import de.melnomex.dgcontrol.network.ControlHttpClient
import de.melnomex.dgcontrol.network.dto.LoginRequest
import kotlinx.coroutines.launch
import retrofit2.HttpException
import java.io.IOException

/**
 * Sign-in: a successful login is kept in [AuthSessionHolder], whose observer (the app root) then
 * shows the bottom bar.
 */
@Composable
fun LoginScreen(
    modifier: Modifier = Modifier,
    api: ControlApi = remember { ControlHttpClient.create() },
) {
    // Plain remember, so typed input is lost when the activity is recreated.
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    // Null means no message is shown; otherwise it holds the string resource for the error line.
    var errorRes by remember { mutableStateOf<Int?>(null) }
    // Disables the button while a login call runs, so taps do not start another request.
    var busy by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    fun submit() {
        // An empty field is refused here, so nothing is sent.
        if (email.isBlank() || password.isBlank()) {
            errorRes = R.string.login_error_empty
            return
        }
        // Clearing the old message first means a retry shows no stale error while it waits.
        errorRes = null
        busy = true
        scope.launch {
            try {
                // No catch runs on success, so errorRes stays null; the button is enabled again
                // below either way.
                AuthSessionHolder.set(api.login(LoginRequest(email = email, password = password)))
            } catch (e: HttpException) {
                // A 401 means the credentials were refused; any other HTTP status, such as 500,
                // gets the general message.
                errorRes = if (e.code() == 401) R.string.login_error_credentials else R.string.login_error_unexpected
            } catch (e: IOException) {
                // Raised when the server cannot be reached, for example when it is down.
                errorRes = R.string.login_error_network
            } catch (e: Exception) {
                errorRes = R.string.login_error_unexpected
            }
            // Runs after success and after every caught failure, so the button comes back in all
            // of these cases.
            busy = false
        }
    }

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .padding(horizontal = 24.dp, vertical = 20.dp),
    ) {
        Text(
            text = stringResource(R.string.brand_name),
            color = MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.displayLarge,
        )
        Spacer(Modifier.height(8.dp))
        Text(
            text = stringResource(R.string.login_tagline),
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.75f),
            style = MaterialTheme.typography.bodyLarge,
        )
        Spacer(Modifier.height(24.dp))
        OutlinedTextField(
            value = email,
            onValueChange = { email = it },
            label = { Text(stringResource(R.string.login_email)) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        Spacer(Modifier.height(12.dp))
        OutlinedTextField(
            value = password,
            onValueChange = { password = it },
            label = { Text(stringResource(R.string.login_password)) },
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            modifier = Modifier.fillMaxWidth(),
        )
        // The spacer and text are composed only while a message is set, so the layout gains no gap
        // otherwise.
        errorRes?.let {
            Spacer(Modifier.height(12.dp))
            Text(
                text = stringResource(it),
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodyLarge,
            )
        }
        Spacer(Modifier.height(20.dp))
        Button(
            onClick = { submit() },
            enabled = !busy,
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text(stringResource(R.string.login_submit))
        }
    }
}
