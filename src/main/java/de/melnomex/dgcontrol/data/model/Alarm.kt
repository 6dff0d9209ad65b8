package de.melnomex.dgcontrol.data.model

import java.util.Date

/** An alarm as the app shows it, built by AlarmDto.toModel. */
data class Alarm(
    val id: String,
    val serverId: String,
    val metricName: String,
    val severity: String,
    val status: String,
    val message: String,
    val createdAt: Date,
    val updatedAt: Date?,
    val acknowledgedAt: Date?,
    val resolvedAt: Date?,
    val thresholdWarning: Double?,
    val thresholdCritical: Double?,
    val currentValue: Double?,
)
