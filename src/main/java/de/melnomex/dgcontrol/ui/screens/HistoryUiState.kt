/*
 * History screen state is exactly one of three cases: loading, a ready history response, or an
 * error holding a message string resource.
 */
package de.melnomex.dgcontrol.ui.screens

import androidx.annotation.StringRes
import de.melnomex.dgcontrol.network.dto.HistoryResponse

sealed interface HistoryUiState {
    data object Loading : HistoryUiState
    data class Ready(val data: HistoryResponse) : HistoryUiState
    data class Error(@StringRes val messageRes: Int) : HistoryUiState
}
