package de.melnomex.dgcontrol.network.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import de.melnomex.dgcontrol.data.model.Alarm
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * DTO pro Alarm aus API
 */
@JsonClass(generateAdapter = true)
data class AlarmDto(
    @Json(name = "id") val id: String,
    @Json(name = "server_id") val serverId: String,
    @Json(name = "metric_name") val metricName: String,
    @Json(name = "severity") val severity: String,
    @Json(name = "status") val status: String,
    @Json(name = "message") val message: String,
    @Json(name = "created_at") val createdAt: String,
    @Json(name = "updated_at") val updatedAt: String?,
    @Json(name = "acknowledged_at") val acknowledgedAt: String?,
    @Json(name = "resolved_at") val resolvedAt: String?,
    @Json(name = "threshold_warning") val thresholdWarning: Double?,
    @Json(name = "threshold_critical") val thresholdCritical: Double?,
    @Json(name = "current_value") val currentValue: Double?
) {
    /**
     * Konvertiere DTO zu Model
     */
    fun toModel(): Alarm {
        // Built per call because SimpleDateFormat is not thread-safe. Input must match the
        // pattern, including the literal T and three millisecond digits, or parse throws
        // ParseException. The Z is matched as a literal, so the formatter itself reads in UTC.
        val sdf = SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
            Locale.getDefault()
        ).apply { timeZone = TimeZone.getTimeZone("UTC") }
        // Absent optional timestamps stay null; only createdAt falls back to the current time.
        return Alarm(
            id = id,
            serverId = serverId,
            metricName = metricName,
            severity = severity,
            status = status,
            message = message,
            createdAt = sdf.parse(createdAt) ?: Date(),
            updatedAt = updatedAt?.let { sdf.parse(it) },
            acknowledgedAt = acknowledgedAt?.let { sdf.parse(it) },
            resolvedAt = resolvedAt?.let { sdf.parse(it) },
            thresholdWarning = thresholdWarning,
            thresholdCritical = thresholdCritical,
            currentValue = currentValue
        )
    }
}
