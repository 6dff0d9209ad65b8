/*
 * Shows the server list from ServersRepository, with loading, error and ready states held in one
 * Compose state variable. A local load function fills that state; it runs once on first
 * composition, again on each refresh tap, and silently on a repeating delay of
 * MetricFreshness.POLL_INTERVAL_MS. A silent reload keeps the current content on screen, and a
 * failed reload after a successful one keeps the old list but flags it as cached, which shows a
 * banner. ConnectivityObserver drives an offline banner that takes precedence over the cached-data
 * banner. Each row maps its status string to a label and a matching colour.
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
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import de.melnomex.dgcontrol.R
import de.melnomex.dgcontrol.auth.AuthSessionHolder
import de.melnomex.dgcontrol.freshness.ConnectivityObserver
import de.melnomex.dgcontrol.freshness.MetricFreshness
import de.melnomex.dgcontrol.network.dto.ServerDto
import de.melnomex.dgcontrol.servers.ServersError
import de.melnomex.dgcontrol.servers.ServersRepository
import de.melnomex.dgcontrol.ui.components.StatusBanner
import de.melnomex.dgcontrol.ui.theme.BrandSecondary
import de.melnomex.dgcontrol.ui.theme.BrandTertiary
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun ServersScreen(
    modifier: Modifier = Modifier,
    repository: ServersRepository = remember { ServersRepository() },
) {
    // Starts as Loading, so the first frame shows the spinner and a disabled refresh button.
    var state by remember { mutableStateOf<ServersUiState>(ServersUiState.Loading) }
    val scope = rememberCoroutineScope()

    val context = LocalContext.current
    val connectivity = remember { ConnectivityObserver(context) }
    // The initial value comes from a synchronous isOnline() check, so the first frame has a
    // connectivity value before the flow emits.
    val isOnline by connectivity.observe().collectAsState(initial = connectivity.isOnline())

    // With silent set, the screen keeps whatever it shows until the result arrives; otherwise it
    // switches to the spinner first.
    fun load(silent: Boolean = false) {
        if (!silent) state = ServersUiState.Loading
        scope.launch {
            // Read inside the coroutine, after a non-silent call has already set Loading. So a
            // tapped refresh that fails after a good list goes to Loading and then Error. A silent
            // poll that fails from Ready goes to Ready with cachedAfterFailure true.
            val previous = state
            state = repository.listServers().fold(
                onSuccess = { ServersUiState.Ready(it, cachedAfterFailure = false) },
                onFailure = { e ->
                    when {
                        // Here the failure type is not inspected, so an Unauthorized error in this
                        // branch leaves the session holder untouched and still shows the old list.
                        previous is ServersUiState.Ready ->
                            previous.copy(cachedAfterFailure = true)
                        else -> {
                            val res = when (e) {
                                is ServersError.Unauthorized -> {
                                    // Clears the shared session holder before the auth error
                                    // message is shown.
                                    AuthSessionHolder.clear()
                                    R.string.servers_error_auth
                                }
                                is ServersError.Network -> R.string.servers_error_network
                                else -> R.string.servers_error_unexpected
                            }
                            // Holds a string resource id, which is resolved with stringResource
                            // only when rendered.
                            ServersUiState.Error(res)
                        }
                    }
                },
            )
        }
    }

    // The Unit key runs this only when the composable enters composition, not on recomposition.
    LaunchedEffect(Unit) {
        load()
    }

    // Silent refresh every 30 seconds
    LaunchedEffect(Unit) {
        // Ends only when the effect's coroutine is cancelled as the screen leaves composition;
        // delay is the cancellation point. From Error, a successful poll moves straight to Ready,
        // and a failed one maps to Error again.
        while (true) {
            delay(MetricFreshness.POLL_INTERVAL_MS)
            load(silent = true)
        }
    }

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .padding(horizontal = 24.dp, vertical = 20.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = stringResource(R.string.nav_servers),
                style = MaterialTheme.typography.headlineMedium,
                color = MaterialTheme.colorScheme.primary,
            )
            // Disabled only during Loading, and silent polls never set Loading, so the button
            // stays usable during background refreshes.
            TextButton(
                enabled = state !is ServersUiState.Loading,
                onClick = { load() },
            ) {
                Text(stringResource(R.string.servers_refresh))
            }
        }
        Spacer(Modifier.height(8.dp))
        Text(
            text = stringResource(R.string.servers_subtitle),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f),
        )
        Spacer(Modifier.height(12.dp))
        // Has no else branch, so at most one banner appears; offline is checked first and hides
        // the cached-data banner.
        when {
            !isOnline ->
                StatusBanner(stringResource(R.string.status_offline_device))
            (state as? ServersUiState.Ready)?.cachedAfterFailure == true ->
                StatusBanner(stringResource(R.string.status_cached_data))
        }
        // Repeats the two banner conditions, so the gap appears only when a banner was drawn.
        if (!isOnline || (state as? ServersUiState.Ready)?.cachedAfterFailure == true) {
            Spacer(Modifier.height(12.dp))
        }
        when (val ui = state) {
            is ServersUiState.Loading ->
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center,
                ) { CircularProgressIndicator() }
            is ServersUiState.Error ->
                Column {
                    Text(
                        text = stringResource(ui.messageRes),
                        style = MaterialTheme.typography.bodyLarge,
                        color = MaterialTheme.colorScheme.error,
                    )
                    Spacer(Modifier.height(12.dp))
                    Button(onClick = { load() }) {
                        Text(stringResource(R.string.servers_refresh))
                    }
                }
            is ServersUiState.Ready ->
                if (ui.servers.isEmpty()) {
                    Text(
                        text = stringResource(R.string.servers_empty),
                        style = MaterialTheme.typography.bodyLarge,
                        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f),
                    )
                } else {
                    LazyColumn(
                        contentPadding = PaddingValues(bottom = 24.dp),
                        verticalArrangement = Arrangement.spacedBy(0.dp),
                    ) {
                        // Keying by id keeps each row's identity across refreshes; LazyColumn
                        // requires these keys to be unique within the list.
                        items(ui.servers, key = { it.id }) { srv ->
                            ServerRow(srv)
                        }
                    }
                }
        }
    }
}

@Composable
private fun ServerRow(server: ServerDto) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        StatusDot(server.status)
        // Weight 1 gives the text column all width left after the dot and the 14dp spacing.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = server.name,
                style = MaterialTheme.typography.titleLarge,
                color = MaterialTheme.colorScheme.onSurface,
            )
            // The servers_meta format string receives the location label and the OS label as its
            // two arguments.
            Text(
                text = stringResource(
                    R.string.servers_meta,
                    server.locationLabel,
                    server.osLabel,
                ),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.65f),
            )
            // Uses the same status string as the dot, so the label text and the dot always share a
            // colour.
            Text(
                text = statusLabel(server.status),
                style = MaterialTheme.typography.labelLarge,
                color = statusColor(server.status),
            )
        }
    }
}

@Composable
private fun StatusDot(status: String) {
    Box(
        modifier = Modifier
            .size(12.dp)
            .clip(CircleShape)
            .background(statusColor(status)),
    )
}

/**
 * Lowercases first, so "Online" and "ONLINE" both match; any other value, including an empty
 * string, gets the unknown label.
 */
@Composable
private fun statusLabel(status: String): String =
    when (status.lowercase()) {
        "online" -> stringResource(R.string.servers_status_online)
        "offline" -> stringResource(R.string.servers_status_offline)
        else -> stringResource(R.string.servers_status_unknown)
    }

/**
 * Brand colours cover the two known states; any other value falls back to the theme's outline
 * colour, so unknown statuses still render a visible dot.
 */
@Composable
private fun statusColor(status: String): Color =
    when (status.lowercase()) {
        "online" -> BrandSecondary
        "offline" -> BrandTertiary
        else -> MaterialTheme.colorScheme.outline
    }
