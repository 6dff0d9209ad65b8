/*
 * Declares the dg.control REST endpoints as Retrofit suspend calls with Moshi-decoded DTO results.
 * Paths have no leading slash, so they resolve below the base URL's own path, which
 * ControlHttpClient.create makes end in a slash.
 */
package de.melnomex.dgcontrol.network

import de.melnomex.dgcontrol.network.dto.AlarmDto
import de.melnomex.dgcontrol.network.dto.DashboardResponse
import de.melnomex.dgcontrol.network.dto.HealthLiveResponse
import de.melnomex.dgcontrol.network.dto.HistoryResponse
import de.melnomex.dgcontrol.network.dto.LoginRequest
import de.melnomex.dgcontrol.network.dto.LoginResponse
import de.melnomex.dgcontrol.network.dto.RegisterDeviceRequest
import de.melnomex.dgcontrol.network.dto.RegisterDeviceResponse
import de.melnomex.dgcontrol.network.dto.ServerListResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface ControlApi {
    @GET("api/v1/health/live")
    suspend fun healthLive(): HealthLiveResponse

    @POST("api/v1/auth/login")
    suspend fun login(
        @Body body: LoginRequest,
    ): LoginResponse

    @POST("api/v1/devices/register")
    suspend fun registerDevice(
        @Body body: RegisterDeviceRequest,
    ): RegisterDeviceResponse

    @GET("api/v1/servers")
    suspend fun listServers(): ServerListResponse

    @GET("api/v1/metrics/dashboard")
    suspend fun metricsDashboard(
        @Query("server_id") serverId: String? = null,
    ): DashboardResponse

    @GET("api/v1/metrics/history")
    suspend fun metricsHistory(
        @Query("range") range: String,
        @Query("key") key: String,
        @Query("server_id") serverId: String? = null,
    ): HistoryResponse

    @GET("api/v1/alarms")
    suspend fun listAlarms(): List<AlarmDto>

    /**
     * Returns Unit, so any response body is ignored; as with the other calls, a non-2xx status
     * throws Retrofit's HttpException, whose code fromHttpCode can classify.
     */
    @POST("api/v1/alarms/{alarm_id}/acknowledge")
    suspend fun acknowledgeAlarm(
        @Path("alarm_id") alarmId: String,
    )

    @POST("api/v1/alarms/{alarm_id}/resolve")
    suspend fun resolveAlarm(
        @Path("alarm_id") alarmId: String,
    )
}
