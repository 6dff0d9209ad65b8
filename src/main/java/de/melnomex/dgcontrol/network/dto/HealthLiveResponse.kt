/*
 * Holds the two required strings of a live health check reply.
 */
package de.melnomex.dgcontrol.network.dto

data class HealthLiveResponse(
    val status: String,
    val check: String,
)
