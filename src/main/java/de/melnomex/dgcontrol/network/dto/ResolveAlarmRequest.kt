/*
 * Holds one alarm identifier, serialized under the JSON key alarm_id.
 */
package de.melnomex.dgcontrol.network.dto

import com.squareup.moshi.Json

data class ResolveAlarmRequest(
    @Json(name = "alarm_id") val alarmId: String,
)
