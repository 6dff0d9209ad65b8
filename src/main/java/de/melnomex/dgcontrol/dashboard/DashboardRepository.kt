package de.melnomex.dgcontrol.dashboard

import de.melnomex.dgcontrol.network.ControlApi
import de.melnomex.dgcontrol.network.ControlHttpClient
import de.melnomex.dgcontrol.network.dto.DashboardResponse
import de.melnomex.dgcontrol.network.dto.HistoryResponse

import java.io.IOException

import retrofit2.HttpException

/**
 * Maps raw API calls into [Result]s with a domain-level error.
 * The HTTP client is injected (keeps the class host-testable); by default the real client is created.
 */
class DashboardRepository(private val api: ControlApi = ControlHttpClient.create()) {

    /** Latest values, optionally restricted to one [serverId]. */
    suspend fun load(serverId: String? = null): Result<DashboardResponse> = try {
        // Catch order matters here. The general Exception clause must stay last, or it would take
        // the HTTP and network cases before their own mapping.
        Result.success(api.metricsDashboard(serverId))
    } catch (e: HttpException) {
        Result.failure(mapHttp(e))
    } catch (e: IOException) {
        Result.failure(DashboardError.Network)
    } catch (e: Exception) {
        Result.failure(DashboardError.Unexpected)
    }

    /** Time series for one metric key over [range]. */
    suspend fun loadHistory(range: String, key: String, serverId: String? = null): Result<HistoryResponse> = try {
        Result.success(api.metricsHistory(range, key, serverId))
    } catch (e: HttpException) {
        Result.failure(mapHttp(e))
    } catch (e: IOException) {
        Result.failure(DashboardError.Network)
    } catch (e: Exception) {
        Result.failure(DashboardError.Unexpected)
    }

    /**
     * Any other status, including every 5xx, becomes Unexpected, so callers can tell apart only
     * these three.
     */
    private fun mapHttp(e: HttpException): DashboardError = when (e.code()) {
        401 -> DashboardError.Unauthorized
        403 -> DashboardError.Forbidden
        404 -> DashboardError.NotFound
        else -> DashboardError.Unexpected
    }
}
