package de.melnomex.dgcontrol.network.dto

/**
 * Response mit Alarmliste
 */
data class AlarmListResponse(
    val ok: Boolean = true,
    val count: Int,
    val alarms: List<AlarmDto>
)
