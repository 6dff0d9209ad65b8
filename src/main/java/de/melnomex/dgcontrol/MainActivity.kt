/*
 * Hosts the whole app in one activity, composing it inside the app theme. The root composable
 * observes the shared session flow and shows sign-in while there is no session. Once signed in, a
 * saved route string picks which top-level screen fills the scaffold. The bottom bar changes that
 * route, and the logout button clears the session, which sends the root back to sign-in.
 */
package de.melnomex.dgcontrol

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import de.melnomex.dgcontrol.auth.AuthSessionHolder
import de.melnomex.dgcontrol.ui.navigation.TopLevelDestination
import de.melnomex.dgcontrol.ui.screens.AlarmsScreen
import de.melnomex.dgcontrol.ui.screens.DashboardScreen
import de.melnomex.dgcontrol.ui.screens.LoginScreen
import de.melnomex.dgcontrol.ui.screens.ServersScreen
import de.melnomex.dgcontrol.ui.theme.DGControlTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            DGControlTheme {
                DGControlApp()
            }
        }
    }
}

/** Sign-in while there is no session; else the top-level screens under a bottom bar. */
@Composable
private fun DGControlApp() {
    // Collecting the StateFlow recomposes this root whenever a login is set or cleared, whether
    // from this screen or any other.
    val session by AuthSessionHolder.session.collectAsState()
    // The early return also skips the route state below, so that state is dropped; after the next
    // sign-in the app starts again on the dashboard.
    if (session == null) {
        LoginScreen()
        return
    }
    // Saved across configuration changes, so rotating the device keeps the chosen tab.
    var route by rememberSaveable { mutableStateOf(TopLevelDestination.Dashboard.route) }
    Scaffold(
        topBar = {
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                TextButton(onClick = { AuthSessionHolder.clear() }) {
                    Text(stringResource(R.string.logout))
                }
            }
        },
        bottomBar = {
            NavigationBar {
                // The bar lists every destination in declaration order, and an item is selected
                // when its route equals the current route string.
                TopLevelDestination.entries.forEach { dest ->
                    NavigationBarItem(
                        selected = dest.route == route,
                        onClick = { route = dest.route },
                        icon = { Icon(dest.icon, contentDescription = null) },
                        label = { Text(stringResource(dest.labelRes)) },
                    )
                }
            }
        },
    ) { padding ->
        val modifier = Modifier.padding(padding)
        // Any route other than servers or alarms, the dashboard's own included, falls through to
        // the dashboard.
        when (route) {
            TopLevelDestination.Servers.route -> ServersScreen(modifier)
            TopLevelDestination.Alarms.route -> AlarmsScreen(modifier)
            else -> DashboardScreen(modifier)
        }
    }
}
