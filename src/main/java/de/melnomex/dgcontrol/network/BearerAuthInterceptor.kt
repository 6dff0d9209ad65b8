/*
 * Attaches the current access token to each outgoing request.
 */
package de.melnomex.dgcontrol.network

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/** Adds `Authorization: Bearer …` for dg.control API */
class BearerAuthInterceptor(
    private val accessTokenProvider: () -> String?,
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        // The provider is queried on every request, so a changed token applies without rebuilding
        // the client; a null or blank token leaves the request unchanged.
        val token = accessTokenProvider()?.takeIf { it.isNotBlank() }
        val request =
            if (token == null) {
                chain.request()
            } else {
                // header() replaces any Authorization header already present instead of adding a
                // second one.
                chain.request().newBuilder()
                    .header("Authorization", "Bearer $token")
                    .build()
            }
        return chain.proceed(request)
    }
}
