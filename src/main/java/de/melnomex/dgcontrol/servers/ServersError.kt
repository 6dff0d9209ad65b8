/*
 * Failures of the servers call, each raised by ServersRepository from a caught exception.
 */
package de.melnomex.dgcontrol.servers

/** Domain-level servers failure: only the cases the screen tells apart, and a fallback. */
sealed class ServersError : Exception() {
    data object Network : ServersError()
    data object Unauthorized : ServersError()
    data object Unexpected : ServersError()
}
