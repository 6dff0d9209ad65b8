/*
 * Runs three remote alarm calls (list, acknowledge, resolve) on the IO dispatcher and returns each
 * outcome as a Result instead of throwing. All three share one error mapping. An HTTP 401 clears
 * the shared auth session before failing. I/O failures become a generic network error, and other
 * exceptions pass through unchanged.
 */
package de.melnomex.dgcontrol.data.repository

import de.melnomex.dgcontrol.auth.AuthSessionHolder
import de.melnomex.dgcontrol.data.model.Alarm
import de.melnomex.dgcontrol.network.ControlApi
import de.melnomex.dgcontrol.network.ControlHttpClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import java.io.IOException

class AlarmsRepository(
    private val controlApi: ControlApi = ControlHttpClient.create()
) {
    suspend fun loadAlarms(): Result<List<Alarm>> {
        return withContext(Dispatchers.IO) {
            try {
                // If any item's toModel throws, the whole load fails through the generic catch
                // below, so no partial list is returned.
                Result.success(controlApi.listAlarms().map { it.toModel() })
            } catch (e: HttpException) {
                // The HttpException itself is still returned, so callers can read its status code
                // after the session is cleared.
                if (e.code() == 401) AuthSessionHolder.clear()
                Result.failure(e)
            } catch (e: IOException) {
                // The original IOException and its message are dropped, so callers see only this
                // fixed text.
                Result.failure(Exception("Network error"))
            } catch (e: Exception) {
                Result.failure(e)
            }
        }
    }

    suspend fun acknowledgeAlarm(alarmId: String): Result<Unit> {
        return withContext(Dispatchers.IO) {
            try {
                // Any response body is ignored. Success means only that the call returned without
                // throwing.
                controlApi.acknowledgeAlarm(alarmId)
                Result.success(Unit)
            } catch (e: HttpException) {
                if (e.code() == 401) AuthSessionHolder.clear()
                Result.failure(e)
            } catch (e: IOException) {
                Result.failure(Exception("Network error"))
            } catch (e: Exception) {
                Result.failure(e)
            }
        }
    }

    suspend fun resolveAlarm(alarmId: String): Result<Unit> {
        return withContext(Dispatchers.IO) {
            try {
                // Uses the same success rule and error mapping as acknowledgeAlarm.
                controlApi.resolveAlarm(alarmId)
                Result.success(Unit)
            } catch (e: HttpException) {
                if (e.code() == 401) AuthSessionHolder.clear()
                Result.failure(e)
            } catch (e: IOException) {
                Result.failure(Exception("Network error"))
            } catch (e: Exception) {
                Result.failure(e)
            }
        }
    }
}
