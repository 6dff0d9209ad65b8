/*
 * Alarms screen state is exactly one of three cases: loading, a ready alarm list, or an error
 * holding a message string resource.
 */
package de.melnomex.dgcontrol.ui.screens

import androidx.annotation.StringRes
import de.melnomex.dgcontrol.data.model.Alarm

sealed interface AlarmsUiState {
    data object Loading : AlarmsUiState
    data class Ready(val alarms: List<Alarm>) : AlarmsUiState
    data class Error(@StringRes val messageRes: Int) : AlarmsUiState
}
