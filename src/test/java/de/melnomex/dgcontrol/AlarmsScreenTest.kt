/*
 * Drives the alarms screen against a local mock web server whose dispatcher keeps each alarm's
 * status, so lists fetched after an action show its effect. It checks the rendered rows, the time
 * zone used for creation times, and the exact POST paths sent by acknowledge and resolve.
 */
package de.melnomex.dgcontrol

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import de.melnomex.dgcontrol.data.repository.AlarmsRepository
import de.melnomex.dgcontrol.ui.screens.AlarmsScreen
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.TimeZone

/**
 * Both alarms get the same creation time in UTC; a null acknowledgedAt becomes a JSON null, and
 * any other value a quoted string.
 */
fun alarmJson(id: String, severity: String, metric: String, status: String, acknowledgedAt: String? = null) =
    """{"id":"$id","server_id":"srv-1","metric_name":"$metric","severity":"$severity","status":"$status",
    "message":"Alarm $id","created_at":"2026-12-15T07:40:12.000Z","updated_at":null,
    "acknowledged_at":${acknowledgedAt?.let { "\"$it\"" }},"resolved_at":null,
    "threshold_warning":45.0,"threshold_critical":null,"current_value":47.9}"""

@RunWith(RobolectricTestRunner::class)
class AlarmsScreenTest {
    @get:Rule(order = 0)
    val host = composeHost()

    @get:Rule(order = 1)
    val compose = createComposeRule()

    private val server = MockWebServer()

    /**
     * The default time zone is JVM-wide, so it is saved here and restored after each test.
     */
    private val zone = TimeZone.getDefault()

    @After
    fun stop() {
        server.shutdown()
        TimeZone.setDefault(zone)
    }

    @Test
    fun listsAlarmsAndAcknowledgeAndResolveShowTheNewStatus() {
        val status = mutableMapOf("al-1" to "open", "al-2" to "open")
        val posts = mutableListOf<String>()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // Every GET returns the list built from the current status map.
                if (request.method == "GET") {
                    return json("[${alarmJson("al-1", "warning", "cpu", status["al-1"]!!)},${alarmJson("al-2", "critical", "disk", status["al-2"]!!)}]")
                }
                posts += request.path!!
                // The last two path segments are the alarm id and the action, so a POST to
                // al-1/acknowledge marks al-1 acknowledged.
                val (id, action) = request.path!!.split("/").takeLast(2)
                status[id] = if (action == "acknowledge") "acknowledged" else "resolved"
                return json("""{"ok":true,"message":"done"}""")
            }
        }
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"))
        compose.setContent { AlarmsScreen(repository = AlarmsRepository(server.api())) }
        compose.await("Alarm al-1")
        compose.await("critical · disk · open")
        // Both alarms share the creation time, so the shifted time must appear twice: 07:40 UTC
        // plus two hours is 09:40.
        compose.onAllNodesWithText("2026-12-15 09:40").fetchSemanticsNodes().let { assertTrue("UTC times shown in the device's zone", it.size == 2) }

        compose.onAllNodesWithText("Acknowledge")[0].performClick()
        compose.await("warning · cpu · acknowledged")
        // Index 1 is the Resolve button of the second row, al-2.
        compose.onAllNodesWithText("Resolve")[1].performClick()
        compose.await("critical · disk · resolved")
        assertTrue(
            posts.toString(),
            posts == listOf("/dg-control/api/v1/alarms/al-1/acknowledge", "/dg-control/api/v1/alarms/al-2/resolve"),
        )
    }
}
