/*
 * Wraps the server list request so that callers get a Result instead of an exception.
 */
package de.melnomex.dgcontrol.servers

import de.melnomex.dgcontrol.network.ControlApi
import de.melnomex.dgcontrol.network.ControlHttpClient
import de.melnomex.dgcontrol.network.dto.ServerDto

import java.io.IOException

import retrofit2.HttpException

/**
 * Maps the server list call into a [Result] with a [ServersError]. The HTTP client is injected;
 * by default the real client is created.
 */
class ServersRepository(private val api: ControlApi = ControlHttpClient.create()) {

    suspend fun listServers(): Result<List<ServerDto>> = try {
        Result.success(api.listServers().servers)
    } catch (e: HttpException) {
        // A 401 is told apart so the screen can react to an ended session; any other status, such
        // as 500, becomes Unexpected.
        Result.failure(if (e.code() == 401) ServersError.Unauthorized else ServersError.Unexpected)
    } catch (e: IOException) {
        // Connection failures and timeouts arrive here as IOException.
        Result.failure(ServersError.Network)
    } catch (e: Exception) {
        Result.failure(ServersError.Unexpected)
    }
}
