package de.melnomex.dgcontrol.network.dto

import com.squareup.moshi.Json

/**
 * Request body for acknowledging an alarm
 */
data class AcknowledgeAlarmRequest(
    @Json(name = "alarm_id") val alarmId: String
)
