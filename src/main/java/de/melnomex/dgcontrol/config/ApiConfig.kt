package de.melnomex.dgcontrol.config

import de.melnomex.dgcontrol.BuildConfig

/**
 * Single source of truth for the control-plane URL used by the whole app.
 */
object ApiConfig {

    /**
     * Both come from BuildConfig (API_BASE_URL is a build setting), and the URL is checked with the
     * same cleartext switch that is exposed below.
     */
    val baseUrl: String = ApiUrlRules.requireValidBaseUrl(
        raw = BuildConfig.API_BASE_URL,
        allowCleartextLocal = BuildConfig.ALLOW_CLEARTEXT_LOCAL,
    )

    val allowCleartextLocal: Boolean = BuildConfig.ALLOW_CLEARTEXT_LOCAL
}
