package de.melnomex.dgcontrol.network.dto

/**
 * Response to an alarm acknowledgement
 */
data class AcknowledgeAlarmResponse(
    val ok: Boolean = true,
    val message: String
)
