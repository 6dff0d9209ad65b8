/*
 * Defines the fixed set of top-level destinations. Each enum constant bundles a route string, a
 * label string resource and a Material outlined icon into one value.
 */
package de.melnomex.dgcontrol.ui.navigation

import androidx.annotation.StringRes
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Dns
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.ui.graphics.vector.ImageVector
import de.melnomex.dgcontrol.R

/**
 * The constructor parameters are read-only properties, and iterating entries yields Dashboard,
 * Servers, Alarms in declaration order.
 */
enum class TopLevelDestination(
    val route: String,
    @StringRes val labelRes: Int,
    val icon: ImageVector,
) {
    Dashboard(
        route = "dashboard",
        labelRes = R.string.nav_dashboard,
        icon = Icons.Outlined.Home,
    ),
    Servers(
        route = "servers",
        labelRes = R.string.nav_servers,
        icon = Icons.Outlined.Dns,
    ),
    Alarms(
        route = "alarms",
        labelRes = R.string.nav_alarms,
        icon = Icons.Outlined.Notifications,
    ),
}
