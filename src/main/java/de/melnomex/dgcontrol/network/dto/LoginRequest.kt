package de.melnomex.dgcontrol.network.dto

/**
 * Body of POST api/v1/auth/login: the credentials as the user typed them.
 */
data class LoginRequest(
    val email: String,
    val password: String,
)
