package de.melnomex.dgcontrol.config

import java.util.Locale

/**
 * Pure (framework-free, hence unit-testable) rules for the control-plane base URL.
 *
 * Policy: the control plane must be HTTPS. Cleartext http is allowed ONLY for the
 * emulator/loopback hosts, and only when cleartext to local hosts is enabled.
 * Anything else over plain http is rejected at startup.
 */
object ApiUrlRules {

    /** Hosts that may use cleartext http. */
    private val localCleartextHosts = setOf("10.0.2.2", "127.0.0.1", "localhost")

    fun normalize(raw: String): String = raw.trim().trimEnd('/')

    /**
     * Returns the normalized base URL, or throws [IllegalArgumentException] / [IllegalStateException]
     * if it violates the policy. Called once at startup by [ApiConfig].
     */
    fun requireValidBaseUrl(raw: String, allowCleartextLocal: Boolean): String {
        val url = normalize(raw)
        require(url.isNotEmpty()) { "API_BASE_URL is empty" }
        when {
            url.startsWith("https://") -> return url
            url.startsWith("http://") -> {
                require(allowCleartextLocal) { "API_BASE_URL must use HTTPS (got: $url)" }
                val host = hostOf(url)
                require(host in localCleartextHosts) {
                    "Cleartext only allowed for $localCleartextHosts (got host: $host)"
                }
                return url
            }
            else -> error("API_BASE_URL must be http(s):// (got: $url)")
        }
    }

    private fun hostOf(url: String): String =
        url.substringAfter("://").substringBefore('/').substringBefore(':').lowercase(Locale.ROOT)
}
