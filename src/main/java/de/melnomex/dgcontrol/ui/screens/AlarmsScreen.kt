/*
 * Shows the alarm list and lets the user acknowledge or resolve each alarm. One state value holds
 * loading, error or the loaded list. load sets it back to loading and fills it from the
 * repository, and the first composition triggers that load. The acknowledge and resolve buttons
 * pass a repository call and the alarm id to change, which on success loads the whole list again.
 * On failure it swaps the list for the error view, whose retry also calls load, and all calls run
 * in a scope tied to this screen's composition.
 */
package de.melnomex.dgcontrol.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import de.melnomex.dgcontrol.R
import de.melnomex.dgcontrol.data.model.Alarm
import de.melnomex.dgcontrol.data.repository.AlarmsRepository
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Alarm list with acknowledge and resolve. A 401 is handled by the repository, which clears the
 * session; the app root then shows sign-in.
 */
@Composable
fun AlarmsScreen(
    modifier: Modifier = Modifier,
    repository: AlarmsRepository = remember { AlarmsRepository() },
) {
    // Kept with remember rather than saved, so when the screen leaves composition (for example on
    // another tab) the state is dropped and the list loads afresh on return.
    var state by remember { mutableStateOf<AlarmsUiState>(AlarmsUiState.Loading) }
    // Coroutines launched here are cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()

    // The repository turns every IOException into a plain "Network error".
    fun errorRes(e: Throwable): Int =
        if (e.message == "Network error") R.string.alarms_error_network else R.string.alarms_error_unexpected

    // Setting Loading first replaces a list or error with the spinner until the new result
    // arrives; a success becomes Ready, and any failure becomes an error message picked by
    // errorRes.
    fun load() {
        state = AlarmsUiState.Loading
        scope.launch {
            state = repository.loadAlarms().fold(
                onSuccess = { AlarmsUiState.Ready(it) },
                onFailure = { AlarmsUiState.Error(errorRes(it)) },
            )
        }
    }

    // After a successful call the list is loaded again, so it shows the alarm's new status.
    fun change(call: suspend (String) -> Result<Unit>, alarmId: String) {
        scope.launch {
            // While the call runs the list stays as it is; a failure replaces it with the error
            // view, and Retry from there reloads.
            call(alarmId).fold(
                onSuccess = { load() },
                onFailure = { state = AlarmsUiState.Error(errorRes(it)) },
            )
        }
    }

    // The Unit key runs this once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { load() }

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .padding(horizontal = 24.dp, vertical = 20.dp),
    ) {
        Text(
            text = stringResource(R.string.nav_alarms),
            style = MaterialTheme.typography.headlineMedium,
            color = MaterialTheme.colorScheme.primary,
        )
        Spacer(Modifier.height(12.dp))
        // Reading state into a local lets the branches smart-cast it, which a delegated var does
        // not allow.
        when (val ui = state) {
            is AlarmsUiState.Loading ->
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center,
                ) { CircularProgressIndicator() }
            is AlarmsUiState.Error ->
                Column {
                    Text(
                        text = stringResource(ui.messageRes),
                        style = MaterialTheme.typography.bodyLarge,
                        color = MaterialTheme.colorScheme.error,
                    )
                    Spacer(Modifier.height(12.dp))
                    Button(onClick = { load() }) {
                        Text(stringResource(R.string.dashboard_retry))
                    }
                }
            is AlarmsUiState.Ready ->
                if (ui.alarms.isEmpty()) {
                    Text(
                        text = stringResource(R.string.alarms_empty),
                        style = MaterialTheme.typography.bodyLarge,
                        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f),
                    )
                } else {
                    LazyColumn(contentPadding = PaddingValues(bottom = 24.dp)) {
                        // Keying rows by alarm id keeps each row tied to its alarm when a reload
                        // reorders or removes entries.
                        items(ui.alarms, key = { it.id }) { alarm ->
                            AlarmRow(
                                alarm = alarm,
                                onAcknowledge = { change(repository::acknowledgeAlarm, alarm.id) },
                                onResolve = { change(repository::resolveAlarm, alarm.id) },
                            )
                            HorizontalDivider(
                                color = MaterialTheme.colorScheme.outline.copy(alpha = 0.25f),
                            )
                        }
                    }
                }
        }
    }
}

/**
 * One alarm: its message, then severity, metric and status joined by middle dots, the creation
 * time, and both action buttons, which are shown whatever the status.
 */
@Composable
private fun AlarmRow(
    alarm: Alarm,
    onAcknowledge: () -> Unit,
    onResolve: () -> Unit,
) {
    Column(modifier = Modifier.padding(vertical = 14.dp)) {
        Text(
            text = alarm.message,
            style = MaterialTheme.typography.titleLarge,
            color = MaterialTheme.colorScheme.onSurface,
        )
        // The test matches this exact line, for example warning · cpu · open.
        Text(
            text = "${alarm.severity} · ${alarm.metricName} · ${alarm.status}",
            style = MaterialTheme.typography.labelLarge,
            color = MaterialTheme.colorScheme.secondary,
        )
        Text(
            text = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(alarm.createdAt),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.65f),
        )
        Spacer(Modifier.height(8.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedButton(onClick = onAcknowledge) {
                Text(stringResource(R.string.alarms_acknowledge))
            }
            OutlinedButton(onClick = onResolve) {
                Text(stringResource(R.string.alarms_resolve))
            }
        }
    }
}
