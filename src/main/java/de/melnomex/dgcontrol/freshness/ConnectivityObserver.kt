/*
 * Reports whether the device's default network offers internet capability, as a one-shot check and
 * as a stream. observe() wraps a default-network callback in a cold flow: each callback re-runs
 * isOnline() and sends the result, and consecutive duplicates are dropped.
 */
package de.melnomex.dgcontrol.freshness

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged

class ConnectivityObserver(context: Context) {
    private val appContext = context.applicationContext
    private val connectivity =
        appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /**
     * Checks only the INTERNET capability of the active network; no active network or no
     * capabilities yields false.
     */
    fun isOnline(): Boolean {
        val network = connectivity.activeNetwork ?: return false
        val caps = connectivity.getNetworkCapabilities(network) ?: return false
        return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    fun observe(): Flow<Boolean> = callbackFlow {
        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                trySend(isOnline())
            }

            override fun onLost(network: Network) {
                trySend(isOnline())
            }

            override fun onCapabilitiesChanged(
                network: Network,
                networkCapabilities: NetworkCapabilities,
            ) {
                trySend(isOnline())
            }
        }
        // Emits the current state before registering, so a new collector gets a value without
        // waiting for a callback.
        trySend(isOnline())
        connectivity.registerDefaultNetworkCallback(callback)
        // Unregisters when the collector cancels; otherwise the callback would outlive the flow.
        awaitClose { connectivity.unregisterNetworkCallback(callback) }
    }.distinctUntilChanged()
}
