/*
 * Servers screen state is exactly one of three cases: loading, a ready server list, or an error
 * holding a message string resource.
 */
package de.melnomex.dgcontrol.ui.screens

import androidx.annotation.StringRes
import de.melnomex.dgcontrol.network.dto.ServerDto

sealed interface ServersUiState {
    data object Loading : ServersUiState
    /**
     * Because cachedAfterFailure defaults to false, Ready(list) equals Ready(list, false) under
     * data-class equality.
     */
    data class Ready(
        val servers: List<ServerDto>,
        val cachedAfterFailure: Boolean = false,
    ) : ServersUiState

    data class Error(@StringRes val messageRes: Int) : ServersUiState
}
