/*
 * Maps a reply carrying a message; ok defaults to true when a Kotlin call omits it.
 */
package de.melnomex.dgcontrol.network.dto

data class ResolveAlarmResponse(
    val ok: Boolean = true,
    val message: String,
)
