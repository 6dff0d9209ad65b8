/*
 * Draws a metric history as a single stroked line on a fixed-height canvas, scaled to the data's
 * own value range.
 */
package de.melnomex.dgcontrol.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import de.melnomex.dgcontrol.network.dto.HistoryPointDto

/**
 * The points as one line: evenly spaced in time order from left to right, each value placed
 * between the series' smallest (bottom) and largest (top) value.
 */
@Composable
fun MetricLineChart(points: List<HistoryPointDto>) {
    val color = MaterialTheme.colorScheme.secondary
    // Sorted outside the draw block, so the order of the input list does not matter.
    val ordered = points.sortedBy { it.t }
    Canvas(
        modifier = Modifier
            .fillMaxWidth()
            .height(160.dp),
    ) {
        if (ordered.isEmpty()) return@Canvas
        val min = ordered.minOf { it.v }
        // When all values are equal the span would be zero; 1.0 avoids dividing by it, and every
        // point then lands on the bottom edge.
        val span = (ordered.maxOf { it.v } - min).takeIf { it > 0.0 } ?: 1.0
        // A single point gets no width step: there is one moveTo and no segment, so nothing
        // visible is drawn.
        val stepX = if (ordered.size > 1) size.width / (ordered.size - 1) else 0f
        val path = Path()
        ordered.forEachIndexed { i, p ->
            val x = i * stepX
            // Canvas y grows downward, hence the flip: with values 1024 and 2048, min is 1024 and
            // span is 1024, so the first point sits at the bottom and the second at the top.
            val y = size.height - ((p.v - min) / span).toFloat() * size.height
            if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
        }
        drawPath(path, color, style = Stroke(width = 2.dp.toPx()))
    }
}
