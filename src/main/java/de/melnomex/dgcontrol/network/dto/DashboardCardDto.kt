/*
 * Carries one dashboard card read from JSON; value, unit, recordedAt, labels and missing have
 * defaults.
 */
package de.melnomex.dgcontrol.network.dto

import com.squareup.moshi.Json

data class DashboardCardDto(
    val key: String,
    val title: String,
    val name: String,
    val value: Double? = null,
    val unit: String? = null,
    @Json(name = "recorded_at")
    val recordedAt: String? = null,
    val labels: Map<String, String> = emptyMap(),
    val missing: Boolean = false,
)
