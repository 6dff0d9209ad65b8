/*
 * Builds the JSON body that registers a device token for a server.
 */
package de.melnomex.dgcontrol.network.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RegisterDeviceRequest(
    @Json(name = "token") val token: String,
    @Json(name = "server_id") val serverId: String,
    @Json(name = "device_type") val deviceType: String = "android",
)
