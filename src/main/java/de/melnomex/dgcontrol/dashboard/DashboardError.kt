/*
 * Five singleton failure kinds, each an Exception so it can travel inside a failed Result.
 */
package de.melnomex.dgcontrol.dashboard

/** Domain-level dashboard failure. */
sealed class DashboardError : Exception() {
    data object Network : DashboardError()
    data object Unauthorized : DashboardError()
    data object Forbidden : DashboardError()
    data object NotFound : DashboardError()
    data object Unexpected : DashboardError()
}
