/*
 * Builds the Retrofit ControlApi from an OkHttp client with fixed timeouts and bearer-token
 * injection, a Moshi instance with Kotlin reflection support, and a base URL forced to end in a
 * slash. Each part has its own factory so callers can substitute one; create() builds fresh
 * defaults on every call.
 */
package de.melnomex.dgcontrol.network

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import de.melnomex.dgcontrol.BuildConfig
import de.melnomex.dgcontrol.auth.AuthSessionHolder
import de.melnomex.dgcontrol.config.ApiConfig
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import java.util.concurrent.TimeUnit

object ControlHttpClient {
    private const val CONNECT_TIMEOUT_SEC = 10L
    private const val READ_TIMEOUT_SEC = 30L
    private const val WRITE_TIMEOUT_SEC = 30L

    /**
     * By default the token is read from AuthSessionHolder on every request.
     */
    fun defaultOkHttpClient(
        accessTokenProvider: () -> String? = AuthSessionHolder::accessTokenOrNull,
    ): OkHttpClient =
        OkHttpClient.Builder()
            .connectTimeout(CONNECT_TIMEOUT_SEC, TimeUnit.SECONDS)
            .readTimeout(READ_TIMEOUT_SEC, TimeUnit.SECONDS)
            .writeTimeout(WRITE_TIMEOUT_SEC, TimeUnit.SECONDS)
            .addInterceptor(BearerAuthInterceptor(accessTokenProvider))
            .apply {
                // Added after the bearer interceptor, so in debug builds it logs the final
                // request; BASIC level logs request and response lines without headers or bodies.
                if (BuildConfig.DEBUG) {
                    addInterceptor(
                        HttpLoggingInterceptor().apply {
                            level = HttpLoggingInterceptor.Level.BASIC
                        },
                    )
                }
            }
            .build()

    fun defaultMoshi(): Moshi =
        Moshi.Builder()
            .add(KotlinJsonAdapterFactory())
            .build()

    fun create(
        baseUrl: String = ApiConfig.baseUrl,
        okHttpClient: OkHttpClient = defaultOkHttpClient(),
        moshi: Moshi = defaultMoshi(),
    ): ControlApi {
        // Retrofit rejects a base URL without a trailing slash; a base ending in /x becomes /x/,
        // so api/v1/servers resolves to /x/api/v1/servers.
        val normalizedBase = if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/"
        return Retrofit.Builder()
            .baseUrl(normalizedBase)
            .client(okHttpClient)
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()
            .create(ControlApi::class.java)
    }
}
