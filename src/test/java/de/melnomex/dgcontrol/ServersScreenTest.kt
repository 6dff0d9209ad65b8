/*
 * Renders ServersScreen on its own against a MockWebServer and checks the list content, the
 * offline and cached-data banners, the polling refresh, and the error text for each failure cause.
 * The tall h2000dp screen lets every row and banner compose at once. Loads run off the main
 * thread, so assertions first await a text. The test clock drives polling, and the order of queued
 * responses decides what each load or retry sees.
 */
package de.melnomex.dgcontrol

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import de.melnomex.dgcontrol.auth.AuthSessionHolder
import de.melnomex.dgcontrol.freshness.MetricFreshness
import de.melnomex.dgcontrol.servers.ServersRepository
import de.melnomex.dgcontrol.ui.screens.ServersScreen
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class ServersScreenTest {
    @get:Rule(order = 0)
    val host = composeHost()

    @get:Rule(order = 1)
    val compose = createComposeRule()

    private val server = MockWebServer()

    @After
    fun stop() = server.shutdown()

    private fun show() = compose.setContent { ServersScreen(repository = ServersRepository(server.api())) }

    /**
     * Builds one server's JSON. Its name and location derive from the id, and its timestamp is
     * fixed.
     */
    private fun srv(id: String, status: String) =
        """{"id":"$id","name":"$id-name","location_label":"Loc $id","os_label":"Debian 12","status":"$status","updated_at":"2026-12-15T08:00:00Z"}"""

    @Test
    fun listsServersWithMetaAndStatus() {
        // Status labels ignore case, so ONLINE shows as Online. "maintenance" has no label of its
        // own and shows Unknown.
        server.enqueue(json("""{"count":3,"servers":[${srv("a", "ONLINE")},${srv("b", "offline")},${srv("c", "maintenance")}]}"""))
        show()
        compose.await("a-name")
        // Robolectric's default network has no internet capability: the offline banner shows
        listOf("Loc a · Debian 12", "b-name", "c-name", "Online", "Offline", "Unknown", "This device is offline.")
            .forEach { compose.onNodeWithText(it).assertExists() }
    }

    @Test
    fun failedSilentRefreshKeepsTheListWithTheCachedBanner() {
        // Gives the active network the internet capability, so the offline banner stays hidden and
        // the failed refresh is the only cause of a banner.
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)!!
        val internet = ShadowNetworkCapabilities.newInstance()
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, internet)
        server.enqueue(json("""{"count":1,"servers":[${srv("a", "online")}]}"""))
        server.enqueue(json("{}", 500))
        show()
        compose.await("a-name")
        compose.onNodeWithText("This device is offline.").assertDoesNotExist()
        // One poll interval fires the second request, which takes the queued 500. The list stays,
        // and a request count of 2 shows exactly one poll ran.
        compose.mainClock.advanceTimeBy(MetricFreshness.POLL_INTERVAL_MS)
        compose.await("Showing cached data: the last refresh failed.")
        compose.onNodeWithText("a-name").assertExists()
        assertEquals(2, server.requestCount)
    }

    @Test
    fun failedFirstLoadShowsErrorByCauseAnd401EndsSession() {
        // A token must exist for the 401 to clear.
        signIn()
        server.enqueue(json("{}", 401))
        server.enqueue(json("{}", 503))
        show()
        compose.await("Session expired. Please sign in again.")
        assertNull(AuthSessionHolder.accessTokenOrNull())
        // Two nodes read "Refresh". Clicking the second retries the load, which takes the queued
        // 503.
        compose.onAllNodesWithText("Refresh")[1].performClick()
        compose.await("Servers could not be loaded.")
        // With no server, the next retry fails in transport and shows the network message.
        server.shutdown()
        compose.onAllNodesWithText("Refresh")[1].performClick()
        compose.await("Network error. Check your connection and retry.")
    }
}
