/*
 * Holds the user's id, email and role, all as required strings.
 */
package de.melnomex.dgcontrol.network.dto

data class LoginUserDto(
    val id: String,
    val email: String,
    val role: String,
)
