/*
 * Classifies API failures; fromHttpCode maps 401, 403 and any 5xx status, returning null for every
 * other code, such as 404.
 */
package de.melnomex.dgcontrol.network

sealed class ApiError {
    data object Network : ApiError()
    data object Unauthorized : ApiError()
    data object Forbidden : ApiError()
    data object ServerError : ApiError()
}

fun fromHttpCode(code: Int): ApiError? =
    when (code) {
        401 -> ApiError.Unauthorized
        403 -> ApiError.Forbidden
        in 500..599 -> ApiError.ServerError
        else -> null
    }
