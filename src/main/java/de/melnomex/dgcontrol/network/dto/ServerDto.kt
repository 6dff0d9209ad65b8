/*
 * Maps one server's JSON record, renaming snake_case keys to camelCase properties.
 */
package de.melnomex.dgcontrol.network.dto

import com.squareup.moshi.Json

/**
 * ownerOrg and lastSeen are nullable; status and the timestamps stay raw strings, unparsed.
 */
data class ServerDto(
    val id: String,
    val name: String,
    @Json(name = "location_label") val locationLabel: String,
    @Json(name = "os_label") val osLabel: String,
    val status: String,
    @Json(name = "owner_org") val ownerOrg: String? = null,
    @Json(name = "last_seen") val lastSeen: String? = null,
    @Json(name = "updated_at") val updatedAt: String,
)
