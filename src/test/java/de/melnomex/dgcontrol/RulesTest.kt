/*
 * Plain JVM tests, with no Robolectric runner, of three rules: how metric values are formatted per
 * unit, when a timestamp counts as stale, and which base URLs are accepted. Each assertion pins
 * one boundary or fallback. The last test ties ApiConfig to whatever the build sets.
 */
package de.melnomex.dgcontrol

import de.melnomex.dgcontrol.config.ApiConfig
import de.melnomex.dgcontrol.config.ApiUrlRules
import de.melnomex.dgcontrol.dashboard.MetricFormat
import de.melnomex.dgcontrol.freshness.MetricFreshness
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import java.time.Instant

/** The plain rules the dashboard and the server address rest on. */
class RulesTest {
    @Test
    fun metricFormatByUnit() {
        // A missing value renders as an em dash whatever the unit.
        assertEquals("—", MetricFormat.format(null, "percent"))
        assertEquals("12.3 %", MetricFormat.format(12.34, "percent"))
        // Rates step by 1000 and keep the sign: -2500 gives -2.5 KB/s, 999 stays whole in B/s, and
        // 1e9 reaches GB/s.
        assertEquals("-2.5 KB/s", MetricFormat.format(-2500.0, "bytes_per_sec"))
        assertEquals("999 B/s", MetricFormat.format(999.0, "bytes_per_sec"))
        assertEquals("1.0 GB/s", MetricFormat.format(1e9, "bytes_per_sec"))
        // Sizes step by 1024: 524288 = 512 × 1024 gives 512.0 KiB, 1572864 = 1.5 × 1048576 gives
        // 1.5 MiB, and 1023 stays in bytes.
        assertEquals("512.0 KiB", MetricFormat.format(524288.0, "bytes"))
        assertEquals("1023 B", MetricFormat.format(1023.0, "bytes"))
        assertEquals("1.5 MiB", MetricFormat.format(1572864.0, "bytes"))
        assertEquals("2.0 TiB", MetricFormat.format(2.0 * 1024 * 1024 * 1024 * 1024, "bytes"))
        // Load rounds to two decimals (0.951 gives 0.95), and a count prints as an integer. An
        // unknown unit falls back to two decimals.
        assertEquals("0.95", MetricFormat.format(0.951, "load"))
        assertEquals("42", MetricFormat.format(42.0, "count"))
        assertEquals("3.14", MetricFormat.format(3.14159, "unknown"))
    }

    @Test
    fun metricFreshnessStaleFutureAndUnparseable() {
        val now = Instant.parse("2026-12-15T10:00:00Z").toEpochMilli()
        // 181 s old is stale but exactly 180 s is not, so staleness starts strictly above three
        // minutes.
        assertTrue(MetricFreshness.isStale("2026-12-15T09:56:59Z", now))
        assertFalse(MetricFreshness.isStale("2026-12-15T09:57:00Z", now))
        // A time five minutes ahead clamps to age 0 and is not stale.
        assertEquals(0L, MetricFreshness.ageSeconds("2026-12-15T10:05:00Z", now))
        assertFalse(MetricFreshness.isStale("2026-12-15T10:05:00Z", now))
        // Unparseable text gives no age and counts as fresh, as does null.
        assertNull(MetricFreshness.ageSeconds("yesterday", now))
        assertFalse(MetricFreshness.isStale("yesterday", now))
        assertFalse(MetricFreshness.isStale(null, now))
    }

    @Test
    fun apiUrlRulesAndTheBuildSetting() {
        assertEquals("https://cp.example/dg", ApiUrlRules.requireValidBaseUrl(" https://cp.example/dg/ ", false))
        assertEquals("http://127.0.0.1:8765/dg", ApiUrlRules.requireValidBaseUrl("http://127.0.0.1:8765/dg", true))
        assertEquals("http://10.0.2.2/dg", ApiUrlRules.requireValidBaseUrl("http://10.0.2.2/dg", true))
        // These are rejected with IllegalArgumentException: http to localhost when the flag is
        // false, http to a non-local host even when it is true, and a blank URL.
        assertThrows(IllegalArgumentException::class.java) { ApiUrlRules.requireValidBaseUrl("http://localhost/dg", false) }
        assertThrows(IllegalArgumentException::class.java) { ApiUrlRules.requireValidBaseUrl("http://cp.example/dg", true) }
        assertThrows(IllegalArgumentException::class.java) { ApiUrlRules.requireValidBaseUrl("  ", true) }
        // An unsupported scheme throws IllegalStateException, not IllegalArgumentException.
        assertThrows(IllegalStateException::class.java) { ApiUrlRules.requireValidBaseUrl("ftp://cp.example", true) }
        assertEquals(ApiUrlRules.normalize(BuildConfig.API_BASE_URL), ApiConfig.baseUrl)
        assertEquals(BuildConfig.ALLOW_CLEARTEXT_LOCAL, ApiConfig.allowCleartextLocal)
    }
}
