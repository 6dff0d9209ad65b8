/*
 * Shows a server's metric dashboard: a list of selectable metric rows, then a history chart for
 * the selected metric and time range. All screen state lives in remembered variables inside
 * DashboardScreen. load() fetches the dashboard and, on success, starts loadHistory for the
 * current selection. Three launched effects run the first load, a silent polling reload and a
 * clock tick that makes staleness labels recompute. Silent reloads that fail keep the last good
 * data, marked as cached, instead of showing an error. HistorySection draws the chart state and
 * MetricCardRow draws one card.
 */
package de.melnomex.dgcontrol.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import de.melnomex.dgcontrol.R
import de.melnomex.dgcontrol.auth.AuthSessionHolder
import de.melnomex.dgcontrol.dashboard.DashboardError
import de.melnomex.dgcontrol.dashboard.DashboardRepository
import de.melnomex.dgcontrol.dashboard.MetricFormat
import de.melnomex.dgcontrol.freshness.ConnectivityObserver
import de.melnomex.dgcontrol.freshness.MetricFreshness
import de.melnomex.dgcontrol.network.dto.DashboardCardDto
import de.melnomex.dgcontrol.ui.components.MetricLineChart
import de.melnomex.dgcontrol.ui.components.StatusBanner
import de.melnomex.dgcontrol.ui.theme.DGControlTheme
import de.melnomex.dgcontrol.ui.theme.BrandTertiary

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The list order is the order of the filter chips, and each key must match a case in rangeLabel or
 * the chip shows the raw key.
 */
private val HistoryRanges = listOf("1h", "24h", "7d")

/**
 * Three-state dashboard: loading / error / data, with metric selection and a history chart
 * for the selected metric and range.
 */
@Composable
fun DashboardScreen(
    modifier: Modifier = Modifier,
    repository: DashboardRepository = DashboardRepository(),
) {
    // Dashboard and history state are separate, so the chart can show its spinner or error while
    // the metric list stays on screen.
    var state by remember { mutableStateOf<DashboardUiState>(DashboardUiState.Loading) }
    var historyState by remember { mutableStateOf<HistoryUiState>(HistoryUiState.Loading) }
    // The default key is used for the first history request even if no card carries it; in that
    // case no row is highlighted.
    var selectedKey by remember { mutableStateOf("cpu") }
    var selectedRange by remember { mutableStateOf("1h") }
    // Stays null until the first successful load, which is also the first moment cards and chips
    // exist to click.
    var serverId by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    // Recompose tick so relative-age labels stay fresh even without network activity.
    var nowMs by remember { mutableLongStateOf(System.currentTimeMillis()) }
    val context = LocalContext.current
    // Seeding collectAsState with isOnline() makes the offline banner correct on the first frame,
    // before the flow emits.
    val connectivity = remember { ConnectivityObserver(context) }
    val isOnline by connectivity.observe().collectAsState(initial = connectivity.isOnline())

    // Returns a string resource id for the error text. Mapping an Unauthorized error also clears
    // the shared auth session, whether it came from the dashboard or the history request.
    fun mapError(err: Throwable): Int = when (err) {
        is DashboardError.Unauthorized -> {
            AuthSessionHolder.clear()
            R.string.dashboard_error_auth
        }
        is DashboardError.NotFound -> R.string.dashboard_error_empty
        is DashboardError.Network -> R.string.dashboard_error_network
        else -> R.string.dashboard_error_unexpected
    }

    // Loads the chart for one metric and range. A non-silent call first shows the spinner; a
    // silent call, used only by polling, leaves the current chart visible.
    fun loadHistory(
        sid: String?,
        metricKey: String,
        range: String,
        silent: Boolean = false,
    ) {
        if (!silent) historyState = HistoryUiState.Loading
        scope.launch {
            // Read after the Loading assignment above, so a failed non-silent request (a metric or
            // range change) shows an error. A failed silent refresh keeps the chart that was
            // already drawn. An answer for a metric or range that is no longer selected is dropped.
            val previous = historyState
            repository
                .loadHistory(range = range, key = metricKey, serverId = sid)
                .takeIf { metricKey == selectedKey && range == selectedRange }
                ?.fold(
                    onSuccess = { historyState = HistoryUiState.Ready(it) },
                    onFailure = { err ->
                        historyState = when (previous) {
                            is HistoryUiState.Ready -> previous
                            else -> HistoryUiState.Error(mapError(err))
                        }
                    },
                )
        }
    }

    // Reloads the whole dashboard. silent = false is used by the first load, Refresh and Retry;
    // silent = true is used only by the polling loop.
    fun load(silent: Boolean = false) {
        if (!silent) state = DashboardUiState.Loading
        scope.launch {
            // Read after the Loading assignment. On a non-silent call it is therefore Loading, and
            // a failure shows the error screen. On a silent call it may be Ready, and that data is
            // kept.
            val previous = state
            repository
                .load()
                .fold(
                    onSuccess = { data ->
                        serverId = data.serverId
                        loadHistory(data.serverId, selectedKey, selectedRange, silent = silent)
                        state = DashboardUiState.Ready(data, cachedAfterFailure = false)
                    },
                    onFailure = { err ->
                        // Silent polling keeps the last successful dataset instead of flashing an error
                        // screen and avoids a flicker every 30s.
                        state = when (previous) {
                            is DashboardUiState.Ready -> previous.copy(cachedAfterFailure = true)
                            else -> DashboardUiState.Error(mapError(err))
                        }
                    },
                )
        }
    }

    // Keyed on Unit, so it runs once when the screen enters composition.
    LaunchedEffect(Unit) { load() }
    LaunchedEffect(Unit) {
        // The first poll starts one interval after the screen appears. The loop ends when the
        // screen leaves composition, because the effect's coroutine is cancelled then.
        while (true) {
            delay(MetricFreshness.POLL_INTERVAL_MS)
            load(silent = true)
        }
    }
    LaunchedEffect(Unit) {
        while (true) {
            delay(MetricFreshness.STALE_TICK_MS)
            // Changing nowMs recomposes every MetricCardRow, so a card can become stale without
            // any new network data.
            nowMs = System.currentTimeMillis()
        }
    }

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 24.dp, vertical = 20.dp),
    ) {
        Text(
            text = stringResource(R.string.brand_name),
            color = MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.displayLarge,
        )
        Spacer(Modifier.height(8.dp))
        Text(
            text = stringResource(R.string.dashboard_tagline),
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.75f),
            style = MaterialTheme.typography.bodyLarge,
        )
        Spacer(Modifier.height(8.dp))
        // The offline banner takes priority: while the device is offline, the cached-data banner
        // is hidden even if it applies.
        if (!isOnline) {
            StatusBanner(message = stringResource(R.string.status_offline_device))
            Spacer(Modifier.height(8.dp))
        } else if (state is DashboardUiState.Ready && (state as DashboardUiState.Ready).cachedAfterFailure) {
            StatusBanner(message = stringResource(R.string.status_cached_data))
            Spacer(Modifier.height(8.dp))
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top,
        ) {
            TextButton(
                onClick = { load() },
                enabled = state !is DashboardUiState.Loading,
            ) {
                Text(stringResource(R.string.dashboard_refresh))
            }
        }
        Spacer(Modifier.height(8.dp))

        // The state is copied into ui so the when branches can smart-cast it and read messageRes
        // and data.
        when (val ui = state) {
            DashboardUiState.Loading -> Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(160.dp),
                contentAlignment = Alignment.Center,
            ) {
                CircularProgressIndicator()
            }

            is DashboardUiState.Error -> {
                Text(
                    text = stringResource(ui.messageRes),
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodyLarge,
                )
                Spacer(Modifier.height(12.dp))
                Button(
                    onClick = { load() },
                ) {
                    Text(stringResource(R.string.dashboard_retry))
                }
            }

            is DashboardUiState.Ready -> {
                Text(
                    text = stringResource(R.string.dashboard_server, ui.data.serverName),
                    color = MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.titleLarge,
                )
                Spacer(Modifier.height(16.dp))
                // Rows come straight from the server's card list. The highlight is chosen by key
                // equality, so two cards with the same key would both be highlighted.
                ui.data.cards.forEach { card ->
                    MetricCardRow(
                        card = card,
                        selected = card.key == selectedKey,
                        nowMs = nowMs,
                        onClick = {
                            selectedKey = card.key
                            loadHistory(serverId, card.key, selectedRange)
                        },
                    )
                    HorizontalDivider(
                        color = MaterialTheme.colorScheme.outline.copy(alpha = 0.25f),
                    )
                }

                Spacer(Modifier.height(28.dp))
                Text(
                    text = stringResource(R.string.history_title),
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.headlineMedium,
                )
                Spacer(Modifier.height(8.dp))
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    HistoryRanges.forEach { r ->
                        FilterChip(
                            selected = selectedRange == r,
                            onClick = {
                                selectedRange = r
                                loadHistory(serverId, selectedKey, r)
                            },
                            label = { Text(rangeLabel(r)) },
                        )
                    }
                }
                Spacer(Modifier.height(12.dp))

                // Only shown in the Ready branch, so chart errors never replace the metric list.
                HistorySection(historyState)
            }
        }
    }
}

/**
 * This must be composable because stringResource reads resources from the composition.
 */
@Composable
private fun rangeLabel(range: String): String = when (range) {
    "1h" -> stringResource(R.string.history_range_1h)
    "24h" -> stringResource(R.string.history_range_24h)
    "7d" -> stringResource(R.string.history_range_7d)
    else -> range
}

@Composable
private fun HistorySection(state: HistoryUiState) {
    when (state) {
        HistoryUiState.Loading -> Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(160.dp),
            contentAlignment = Alignment.Center,
        ) {
            CircularProgressIndicator()
        }
        is HistoryUiState.Error -> Text(
            text = stringResource(state.messageRes),
            color = MaterialTheme.colorScheme.error,
            style = MaterialTheme.typography.bodyMedium,
        )
        is HistoryUiState.Ready -> {
            Text(
                text = stringResource(R.string.history_series, state.data.title, state.data.range),
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.titleLarge,
            )
            Spacer(Modifier.height(8.dp))
            // A successful answer with no points shows a text notice instead of an empty chart.
            if (state.data.points.isEmpty()) {
                Text(
                    text = stringResource(R.string.history_empty),
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f),
                    style = MaterialTheme.typography.bodyMedium,
                )
            } else {
                MetricLineChart(points = state.data.points)
                Spacer(Modifier.height(4.dp))
                // The points list is non-empty in this branch, so last is the newest point in list
                // order. It is formatted with the series unit next to the count reported by the
                // server.
                val last = state.data.points.lastOrNull()
                Text(
                    text = stringResource(
                        R.string.history_points_count,
                        state.data.count,
                        MetricFormat.format(last?.v, state.data.unit),
                    ),
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f),
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }
    }
}

/** Single metric row: title, interface label, timestamp and staleness on the left, value on the right. */
@Composable
private fun MetricCardRow(
    card: DashboardCardDto,
    selected: Boolean,
    nowMs: Long,
    onClick: () -> Unit,
) {
    // A card marked missing is never labelled stale. Otherwise staleness is decided by
    // MetricFreshness from recordedAt, which may be null, and the ticking nowMs.
    val stale = !card.missing && MetricFreshness.isStale(card.recordedAt, nowMs)
    // The selected row is drawn with a translucent primary container colour. Other rows blend into
    // the screen background.
    val rowBackground = if (selected) {
        MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.45f)
    } else {
        MaterialTheme.colorScheme.background
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .background(rowBackground)
            .padding(horizontal = 4.dp, vertical = 14.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weight gives the text column all width left over after the value, so long titles
        // wrap instead of pushing the value off screen.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = card.title,
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.titleLarge,
            )
            // The interface line appears only when the labels map has a non-blank interface entry;
            // a missing or blank one hides it.
            val intf = card.labels["interface"]
            if (!intf.isNullOrBlank()) {
                Text(
                    text = intf,
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.55f),
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            // The timestamp is shown exactly as the server sent it. It is skipped when absent.
            card.recordedAt?.let { ts ->
                Text(
                    text = ts,
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.45f),
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            if (stale) {
                Text(
                    text = stringResource(R.string.status_stale),
                    color = BrandTertiary,
                    style = MaterialTheme.typography.labelLarge,
                )
            }
        }
        // A missing card shows the placeholder text instead of formatting its value.
        val valueText = if (card.missing) {
            stringResource(R.string.dashboard_value_missing)
        } else {
            MetricFormat.format(card.value, card.unit)
        }
        Text(
            text = valueText,
            color = if (stale) BrandTertiary else MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.headlineMedium,
        )
    }
}

@Preview(showBackground = true, backgroundColor = 0xFF0a0a0a)
@Composable
private fun DashboardPreview() {
    DGControlTheme {
    }
}
