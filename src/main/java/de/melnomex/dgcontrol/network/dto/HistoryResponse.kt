/*
 * Holds one series of points for a server over a range and time window, with its key, title and
 * name.
 */
package de.melnomex.dgcontrol.network.dto

import com.squareup.moshi.Json

data class HistoryResponse(
    val ok: Boolean = true,
    @Json(name = "server_id") val serverId: String,
    @Json(name = "server_name") val serverName: String,
    val range: String,
    @Json(name = "from_time") val fromTime: String,
    @Json(name = "to_time") val toTime: String,
    val key: String,
    val title: String,
    val name: String,
    val unit: String? = null,
    val labels: Map<String, String> = emptyMap(),
    val count: Int,
    val points: List<HistoryPointDto>,
)
