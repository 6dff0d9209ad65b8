/*
 * Dashboard state is exactly one of three cases: loading, ready with a response, or an error
 * holding a message string resource.
 */
package de.melnomex.dgcontrol.ui.screens

import androidx.annotation.StringRes
import de.melnomex.dgcontrol.network.dto.DashboardResponse

/** Screen state for the dashboard. */
sealed interface DashboardUiState {
    data object Loading : DashboardUiState
    /**
     * Because cachedAfterFailure defaults to false, Ready(data) equals Ready(data, false) under
     * data-class equality.
     */
    data class Ready(
        val data: DashboardResponse,
        val cachedAfterFailure: Boolean = false,
    ) : DashboardUiState

    data class Error(@StringRes val messageRes: Int) : DashboardUiState
}
