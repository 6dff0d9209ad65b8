/*
 * Keeps the signed-in login response in a process-wide state flow: sign-in stores it, network code
 * reads its access token, and logout or a 401 clears it.
 */
package de.melnomex.dgcontrol.auth

import de.melnomex.dgcontrol.network.dto.LoginResponse
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Session of the last successful login, kept for the running app. The app root observes [session],
 * so [clear] from any screen (a 401) brings back sign-in.
 */
object AuthSessionHolder {
    private val current = MutableStateFlow<LoginResponse?>(null)
    val session: StateFlow<LoginResponse?> = current.asStateFlow()

    fun set(login: LoginResponse) {
        current.value = login
    }

    /**
     * Null before any login and after clear.
     */
    fun accessTokenOrNull(): String? = current.value?.tokens?.accessToken

    fun clear() {
        current.value = null
    }
}
