/*
 * Pairs a string t with a double v; neither has a default.
 */
package de.melnomex.dgcontrol.network.dto

data class HistoryPointDto(
    val t: String,
    val v: Double,
)
