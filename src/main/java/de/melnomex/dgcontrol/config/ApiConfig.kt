package de.melnomex.dgcontrol.config

/**
 * Single source of truth for the control-plane URL used by the whole app.
 */
object ApiConfig {

    /**
     * Changing this literal does not change allowCleartextLocal below; each is set separately.
     */
    val baseUrl: String = ApiUrlRules.requireValidBaseUrl(
        raw = "https://agent.example/dg-control",
        allowCleartextLocal = true,
    )

    val allowCleartextLocal: Boolean = true
}
