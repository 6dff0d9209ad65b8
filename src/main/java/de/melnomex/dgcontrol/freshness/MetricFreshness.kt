/*
 * Judges how old a server-reported ISO-8601 UTC timestamp is and whether it counts as stale.
 */
package de.melnomex.dgcontrol.freshness

import java.time.Instant

object MetricFreshness {
    const val STALE_AFTER_SECONDS = 180L
    const val POLL_INTERVAL_MS = 30_000L
    const val STALE_TICK_MS = 15_000L

    fun parseUtcMillis(iso: String?): Long? {
        if (iso.isNullOrBlank()) return null
        return try {
            Instant.parse(iso.trim()).toEpochMilli()
        } catch (_: Exception) {
            null
        }
    }

    fun ageSeconds(recordedAtIso: String?, nowEpochMs: Long = System.currentTimeMillis()): Long? {
        val at = parseUtcMillis(recordedAtIso) ?: return null
        // Future timestamps clamp to 0, and division truncates, so an age of 2999 ms gives 2.
        return ((nowEpochMs - at).coerceAtLeast(0L)) / 1000L
    }

    fun isStale(
        recordedAtIso: String?,
        nowEpochMs: Long = System.currentTimeMillis(),
        staleAfterSeconds: Long = STALE_AFTER_SECONDS,
    ): Boolean {
        // A missing or unparseable timestamp counts as fresh, and the comparison is strict, so age
        // 180 is fresh while 181 is stale.
        val age = ageSeconds(recordedAtIso, nowEpochMs) ?: return false
        return age > staleAfterSeconds
    }
}
