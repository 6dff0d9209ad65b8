/*
 * Wraps a list of ServerDto entries alongside a separately sent count value.
 */
package de.melnomex.dgcontrol.network.dto

data class ServerListResponse(
    val ok: Boolean = true,
    val count: Int,
    val servers: List<ServerDto>,
)
