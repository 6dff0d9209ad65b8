/*
 * Maps the device-registration JSON reply, renaming the server_id key to serverId.
 */
package de.melnomex.dgcontrol.network.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * With generateAdapter = true, Moshi's codegen builds this class's JSON adapter at compile time.
 */
@JsonClass(generateAdapter = true)
data class RegisterDeviceResponse(
    @Json(name = "message") val message: String,
    @Json(name = "server_id") val serverId: String,
    @Json(name = "token") val token: String,
)
