/*
 * Bundles the logged-in user and a token pair with an ok flag.
 */
package de.melnomex.dgcontrol.network.dto

data class LoginResponse(
    val ok: Boolean = true,
    val user: LoginUserDto,
    val tokens: TokenPairDto,
)
