/*
 * Exercises the sign-in screen against a mock web server with responses queued in order. It covers
 * refused and accepted credentials, the stored token reused on a later call, a blank field that
 * sends nothing, a server error and an unreachable server.
 */
package de.melnomex.dgcontrol

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import de.melnomex.dgcontrol.auth.AuthSessionHolder
import de.melnomex.dgcontrol.ui.screens.LoginScreen
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginScreenTest {
    @get:Rule(order = 0)
    val host = composeHost()

    @get:Rule(order = 1)
    val compose = createComposeRule()

    private val server = MockWebServer()

    @After
    fun stop() = server.shutdown()

    /**
     * Fields are found by their label text and replaced rather than appended, so each call starts
     * from empty fields.
     */
    private fun submit(email: String, password: String) {
        compose.onNodeWithText("Email").performTextReplacement(email)
        compose.onNodeWithText("Password").performTextReplacement(password)
        compose.onNodeWithText("Sign in").performClick()
    }

    @Test
    fun wrongPasswordIsRefusedAndTheRightOneKeepsTheTokenForLaterRequests() {
        server.enqueue(json("""{"ok":false}""", 401))
        server.enqueue(
            json(
                """{"user":{"id":"u-1","email":"ops@example.org","role":"admin"},
                "tokens":{"access_token":"tok-9","refresh_token":"r","expires_in":3600}}""",
            ),
        )
        server.enqueue(json("""{"count":0,"servers":[]}"""))
        // The same api instance serves the later listServers call, whose Authorization header must
        // carry the token from the accepted login.
        val api = server.api()
        compose.setContent { LoginScreen(api = api) }

        submit("ops@example.org", "wrong")
        compose.await("Wrong email or password.")
        submit("ops@example.org", "control-2026")
        compose.waitUntil(5_000) { AuthSessionHolder.accessTokenOrNull() == "tok-9" }

        val first = server.takeRequest()
        assertEquals("/dg-control/api/v1/auth/login", first.path)
        // The body carries exactly the two LoginRequest fields, in declaration order.
        assertEquals("""{"email":"ops@example.org","password":"wrong"}""", first.body.readUtf8())
        // Drains the accepted login request so that the next take gets the servers call.
        server.takeRequest()
        runBlocking { api.listServers() }
        assertEquals("Bearer tok-9", server.takeRequest().getHeader("Authorization"))
    }

    @Test
    fun emptyFieldServerErrorAndNetworkFailureEachShowTheirMessage() {
        server.enqueue(json("{}", 500))
        compose.setContent { LoginScreen(api = server.api()) }

        submit("ops@example.org", "")
        compose.await("Enter email and password.")
        // A blank password is refused before any request is made.
        assertEquals(0, server.requestCount)
        submit("ops@example.org", "x")
        compose.await("Sign-in failed. Please try again.")
        // With the server stopped, the next attempt cannot connect, and the screen reports that as
        // a network error.
        server.shutdown()
        submit("ops@example.org", "y")
        compose.await("Network error. Check your connection.")
    }
}
