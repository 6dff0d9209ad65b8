/*
 * Holds one server's identity, read from snake_case JSON keys, and its dashboard cards.
 */
package de.melnomex.dgcontrol.network.dto

import com.squareup.moshi.Json

data class DashboardResponse(
    val ok: Boolean = true,
    @Json(name = "server_id") val serverId: String,
    @Json(name = "server_name") val serverName: String,
    val cards: List<DashboardCardDto>,
)
