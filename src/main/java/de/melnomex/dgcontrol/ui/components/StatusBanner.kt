/*
 * Shows a single message as a full-width strip on a rounded secondary-container background.
 */
package de.melnomex.dgcontrol.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Full-width notice above a screen's content (offline device, cached data). */
@Composable
fun StatusBanner(message: String) {
    // The background is applied before the padding, so the coloured rounded area includes the 12
    // by 8 dp inset around the text; swapping the two would leave the padding uncoloured outside
    // the shape.
    Text(
        text = message,
        color = MaterialTheme.colorScheme.onSecondaryContainer,
        style = MaterialTheme.typography.bodyMedium,
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.secondaryContainer, RoundedCornerShape(8.dp))
            .padding(horizontal = 12.dp, vertical = 8.dp),
    )
}
