/*
 * Maps a token pair, with a token type and an expiresIn integer.
 */
package de.melnomex.dgcontrol.network.dto

import com.squareup.moshi.Json

/**
 * tokenType falls back to "bearer" only when a Kotlin constructor call omits it.
 */
data class TokenPairDto(
    @Json(name = "access_token") val accessToken: String,
    @Json(name = "refresh_token") val refreshToken: String,
    @Json(name = "token_type") val tokenType: String = "bearer",
    @Json(name = "expires_in") val expiresIn: Int,
)
