/*
 * Checks how the repositories turn HTTP statuses and transport failures into results, how an alarm
 * DTO becomes its model, and the two endpoints that no screen calls. Each test owns a
 * MockWebServer. Responses are queued with json() in the order the requests will be made, and
 * shutting the server down partway makes the following call fail at the connection rather than
 * with a status.
 */
package de.melnomex.dgcontrol

import de.melnomex.dgcontrol.auth.AuthSessionHolder
import de.melnomex.dgcontrol.dashboard.DashboardError
import de.melnomex.dgcontrol.dashboard.DashboardRepository
import de.melnomex.dgcontrol.data.repository.AlarmsRepository
import de.melnomex.dgcontrol.network.ControlHttpClient
import de.melnomex.dgcontrol.network.dto.AlarmDto
import de.melnomex.dgcontrol.network.dto.RegisterDeviceRequest
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException

/** Error mapping of the repositories, the alarm model, and the calls that no screen makes. */
@RunWith(RobolectricTestRunner::class)
class NetworkRulesTest {
    private val server = MockWebServer()

    @After
    fun stop() = server.shutdown()

    @Test
    fun dashboardRepositoryMapsStatusAndNetworkFailures() = runBlocking {
        val repository = DashboardRepository(server.api())
        // Each code is queued and then loaded at once, so every response pairs with its own load.
        // The message names the failing code.
        mapOf(
            401 to DashboardError.Unauthorized,
            403 to DashboardError.Forbidden,
            404 to DashboardError.NotFound,
            500 to DashboardError.Unexpected,
        ).forEach { (code, error) ->
            server.enqueue(json("{}", code))
            assertEquals("HTTP $code", error, repository.load().exceptionOrNull())
        }
        // A 200 status alone does not make loadHistory succeed: a body holding only server_id
        // still yields Unexpected.
        server.enqueue(json("""{"server_id":"srv-1"}"""))
        assertEquals(DashboardError.Unexpected, repository.loadHistory("1h", "cpu").exceptionOrNull())
        // With the server gone, no HTTP response exists, and load reports Network instead of a
        // status-based error.
        server.shutdown()
        assertEquals(DashboardError.Network, repository.load().exceptionOrNull())
    }

    @Test
    fun alarmsRepositoryClearsSessionOn401AndHidesNetworkCause() = runBlocking {
        val repository = AlarmsRepository(server.api())
        signIn()
        // A 500 comes back as the raw HttpException and leaves the token from signIn in place.
        // Only the 401 below clears the holder.
        server.enqueue(json("{}", 500))
        assertEquals(500, (repository.acknowledgeAlarm("al-1").exceptionOrNull() as HttpException).code())
        assertEquals("tok-1", AuthSessionHolder.accessTokenOrNull())
        server.enqueue(json("{}", 401))
        assertEquals(401, (repository.loadAlarms().exceptionOrNull() as HttpException).code())
        assertNull(AuthSessionHolder.accessTokenOrNull())
        // A transport failure reaches the caller with the message "Network error" rather than the
        // cause's own text.
        server.shutdown()
        assertEquals("Network error", repository.resolveAlarm("al-1").exceptionOrNull()?.message)
    }

    @Test
    fun alarmDtoToModelParsesEveryTimestampAndKeepsAbsentOnesNull() {
        // Uses the client's own Moshi, so dates and snake_case names parse exactly as they do in
        // the app.
        val adapter = ControlHttpClient.defaultMoshi().adapter(AlarmDto::class.java)
        val acknowledged = adapter.fromJson(alarmJson("al-1", "warning", "cpu", "acknowledged", "2026-12-15T07:45:12.500Z"))!!.toModel()
        // 300_500 ms is 5 min 0.5 s, so the millisecond part of the timestamps survives parsing.
        assertEquals(300_500L, acknowledged.acknowledgedAt!!.time - acknowledged.createdAt.time)
        assertNull(acknowledged.updatedAt)
        assertNull(acknowledged.resolvedAt)
        assertEquals(45.0, acknowledged.thresholdWarning)
        assertNull(acknowledged.thresholdCritical)
    }

    @Test
    fun healthLiveAndRegisterDeviceSendAndParseTheirBodies() = runBlocking {
        server.enqueue(json("""{"status":"ok","check":"live"}"""))
        server.enqueue(json("""{"message":"device registered","server_id":"srv-1","token":"push-1"}"""))
        // Unlike api(), this base URL ends with a slash. The asserted paths show that requests
        // still land once under /dg-control/api/v1/.
        val api = ControlHttpClient.create(baseUrl = server.url("/dg-control/").toString())

        assertEquals("live", api.healthLive().check)
        assertEquals("/dg-control/api/v1/health/live", server.takeRequest().path)
        val registered = api.registerDevice(RegisterDeviceRequest(token = "push-1", serverId = "srv-1"))
        assertEquals("srv-1" to "push-1", registered.serverId to registered.token)
        val request = server.takeRequest()
        assertEquals("/dg-control/api/v1/devices/register", request.path)
        // device_type "android" appears although the request was built without it, and serverId is
        // written as server_id.
        assertEquals("""{"token":"push-1","server_id":"srv-1","device_type":"android"}""", request.body.readUtf8())
    }
}
