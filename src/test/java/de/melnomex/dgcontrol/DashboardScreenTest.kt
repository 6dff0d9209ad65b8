/*
 * Checks the dashboard screen against a mock web server: card values and their formatting, history
 * loading for the tapped card and range, the error and retry path after a 401, and that a slow
 * history answer for an earlier card does not replace the chart of a later one. Responses are
 * built from fixed JSON strings and are either routed by path and query or queued in order.
 */
package de.melnomex.dgcontrol

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import de.melnomex.dgcontrol.auth.AuthSessionHolder
import de.melnomex.dgcontrol.dashboard.DashboardRepository
import de.melnomex.dgcontrol.ui.screens.DashboardScreen
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.time.Instant
import java.util.concurrent.TimeUnit

/**
 * Two history points; the later value, 2048 bytes, is what the screen reports as 2.0 KiB.
 */
private const val POINTS = """[{"t":"2026-12-15T09:00:00Z","v":1024},{"t":"2026-12-15T10:00:00Z","v":2048}]"""

/**
 * Gives the screen 2000dp of height, so the cards, chart and range buttons are laid out without
 * scrolling.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class DashboardScreenTest {
    @get:Rule(order = 0)
    val host = composeHost()

    @get:Rule(order = 1)
    val compose = createComposeRule()

    private val server = MockWebServer()
    /**
     * Cards recorded now count as fresh; only the swap card, recorded long ago, is expected to
     * show as stale.
     */
    private val now = Instant.now().toString()
    /**
     * Expected renderings: cpu 36.44 percent as 36.4 %, swap 524288 bytes as 512.0 KiB (524288 /
     * 1024), rx 1500000 bytes per second as 1.5 MB/s in decimal units, and the missing procs card
     * as a dash.
     */
    private val dashboard = """{"server_id":"srv-1","server_name":"web-01","cards":[
        {"key":"cpu","title":"CPU","name":"cpu","value":36.44,"unit":"percent","recorded_at":"$now"},
        {"key":"swap","title":"Swap used","name":"swap","value":524288,"unit":"bytes","recorded_at":"2020-01-01T00:00:00Z"},
        {"key":"rx","title":"Network in","name":"rx","value":1500000,"unit":"bytes_per_sec","recorded_at":"$now",
         "labels":{"interface":"eth0"}},
        {"key":"procs","title":"Processes","name":"procs","missing":true}]}"""

    private fun history(key: String, range: String, points: String = POINTS) = """{"server_id":"srv-1","server_name":"web-01","range":"$range",
        "from_time":"2026-12-14T10:00:00Z","to_time":"2026-12-15T10:00:00Z","key":"$key","title":"Title of $key",
        "name":"$key","unit":"bytes","count":2,"points":$points}"""

    @After
    fun stop() = server.shutdown()

    private fun show() = compose.setContent { DashboardScreen(repository = DashboardRepository(server.api())) }

    @Test
    fun cardsWithFormattedValuesThenHistoryOfTappedRowAndRange() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val url = request.requestUrl!!
                // Only the dashboard path gets the card list; every other request is answered as
                // history for its key and range query parameters.
                return if (url.encodedPath.endsWith("metrics/dashboard")) json(dashboard)
                else json(history(url.queryParameter("key")!!, url.queryParameter("range")!!))
            }
        }
        show()
        compose.await("Server: web-01")
        listOf("36.4 %", "512.0 KiB", "1.5 MB/s", "eth0", "—").forEach { compose.onNodeWithText(it).assertExists() }
        compose.onAllNodesWithText("Stale").fetchSemanticsNodes().let { assertTrue("one stale card", it.size == 1) }
        // Without a tap, history is loaded for the first card, cpu, at range 1h.
        compose.await("Title of cpu · 1h")

        compose.onNodeWithText("Swap used").performClick()
        compose.await("Title of swap · 1h")
        compose.onNodeWithText("24h").performClick()
        compose.await("Title of swap · 24h")
        compose.onNodeWithText("2 points · last 2.0 KiB").assertExists()
        // All recorded requests are drained in arrival order so that both swap history URLs can be
        // checked.
        val paths = List(server.requestCount) { server.takeRequest().path }
        assertTrue(paths.toString(), "/dg-control/api/v1/metrics/history?range=1h&key=swap&server_id=srv-1" in paths)
        assertTrue(paths.toString(), "/dg-control/api/v1/metrics/history?range=24h&key=swap&server_id=srv-1" in paths)
    }

    @Test
    fun failedLoadShowsErrorAndEndsSessionOn401ThenRetryLoads() {
        signIn()
        // Queued responses are used in order: the first dashboard load gets the 401, the retried
        // load gets the card list, and then comes an empty cpu history.
        server.enqueue(json("{}", 401))
        server.enqueue(json(dashboard))
        server.enqueue(json(history("cpu", "1h", points = "[]")))
        show()
        compose.await("Session expired. Please sign in again.")
        // The 401 also leaves no access token in the session holder.
        assertNull(AuthSessionHolder.accessTokenOrNull())
        compose.onNodeWithText("Retry").performClick()
        compose.await("Server: web-01")
        compose.await("No points in this range.")
    }

    @Test
    fun lateHistoryOfAnEarlierSelectionDoesNotReplaceTheChart() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse =
                when (val key = request.requestUrl!!.queryParameter("key")) {
                    null -> json(dashboard)
                    "cpu" -> json(history(key, "1h")).setHeadersDelay(1, TimeUnit.SECONDS)
                    else -> json(history(key, "1h"))
                }
        }
        show()
        compose.await("Server: web-01")
        compose.onNodeWithText("Swap used").performClick()
        compose.await("Title of swap · 1h")
        // Waits past the one-second header delay on the cpu history, so the late answer has
        // arrived before the check.
        Thread.sleep(1_500)
        compose.waitForIdle()
        compose.onNodeWithText("Title of swap · 1h").assertExists()
    }
}
