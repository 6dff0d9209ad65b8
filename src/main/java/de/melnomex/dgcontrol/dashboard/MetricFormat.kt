/*
 * Turns a nullable metric value and its unit tag into display text, picking a pattern per unit and
 * handing byte rates and byte sizes to helpers that scale them. Locale.US keeps a dot as the
 * decimal separator on any device.
 */
package de.melnomex.dgcontrol.dashboard

import java.util.Locale
import kotlin.math.abs

/**
 * Pure metric-value formatting by unit. No Android dependencies → unit-testable on the JVM.
 */
object MetricFormat {

    /**
     * Unknown or null units fall through to two decimals, so 3.14159 becomes "3.14".
     */
    fun format(value: Double?, unit: String?): String {
        if (value == null) return "—"
        return when (unit) {
            "percent" -> "%.1f %%".format(Locale.US, value)
            "bytes_per_sec" -> formatBytesPerSec(value)
            "bytes" -> formatBytes(value)
            "load" -> "%.2f".format(Locale.US, value)
            "count" -> "%.0f".format(Locale.US, value)
            else -> "%.2f".format(Locale.US, value)
        }
    }

    private fun formatBytesPerSec(value: Double): String {
        // Thresholds test the magnitude, so -2500000 still scales and prints "-2.5 MB/s".
        val a = abs(value)
        return when {
            a >= 1e9 -> "%.1f GB/s".format(Locale.US, value / 1e9)
            a >= 1e6 -> "%.1f MB/s".format(Locale.US, value / 1e6)
            // Decimal steps of 1000 here, so 1500 prints "1.5 KB/s".
            a >= 1e3 -> "%.1f KB/s".format(Locale.US, value / 1e3)
            else -> "%.0f B/s".format(Locale.US, value)
        }
    }

    /**
     * Binary steps, so 524288 prints as "512.0 KiB".
     */
    private fun formatBytes(value: Double): String {
        val a = abs(value)
        return when {
            a >= 1024.0 * 1024.0 * 1024.0 * 1024.0 -> "%.1f TiB".format(Locale.US, value / (1024.0 * 1024 * 1024 * 1024))
            a >= 1024.0 * 1024.0 * 1024.0 -> "%.1f GiB".format(Locale.US, value / (1024.0 * 1024 * 1024))
            a >= 1024.0 * 1024.0 -> "%.1f MiB".format(Locale.US, value / (1024.0 * 1024))
            a >= 1024.0 -> "%.1f KiB".format(Locale.US, value / 1024.0)
            else -> "%.0f B".format(Locale.US, value)
        }
    }
}
