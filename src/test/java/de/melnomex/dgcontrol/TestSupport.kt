/*
 * Shared helpers for the Robolectric tests: a rule that registers a host activity and resets the
 * session, the app's real client aimed at a mock server, JSON responses, a fixed sign-in, and a
 * wait for text. Screen tests give the host rule order 0, so it runs before any compose rule
 * starts an activity.
 */
package de.melnomex.dgcontrol

import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import de.melnomex.dgcontrol.auth.AuthSessionHolder
import de.melnomex.dgcontrol.network.ControlApi
import de.melnomex.dgcontrol.network.ControlHttpClient
import de.melnomex.dgcontrol.network.dto.LoginResponse
import de.melnomex.dgcontrol.network.dto.LoginUserDto
import de.melnomex.dgcontrol.network.dto.TokenPairDto
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * createComposeRule() hosts its content in ComponentActivity, which no manifest declares here:
 * registered with Robolectric before that rule runs. Also starts every test with no session.
 */
fun composeHost() = object : ExternalResource() {
    override fun before() {
        val app = RuntimeEnvironment.getApplication()
        // addActivityIfNotPresent does nothing when the component is already registered.
        shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
        // Clearing here keeps a session left by an earlier test from reaching the next one.
        AuthSessionHolder.clear()
    }
}

/** The app's real client, pointed at [this] under a base path as the app's server is. */
fun MockWebServer.api(): ControlApi = ControlHttpClient.create(baseUrl = url("/dg-control").toString())

/**
 * The status defaults to 200, and every response is labelled application/json.
 */
fun json(body: String, code: Int = 200): MockResponse =
    MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(body)

/**
 * Stores a session whose access token is the given one, "tok-1" by default, with refresh token
 * "ref-1" and a 3600 expiry.
 */
fun signIn(token: String = "tok-1") = AuthSessionHolder.set(
    LoginResponse(user = LoginUserDto("u-1", "ops@example.org", "admin"), tokens = TokenPairDto(token, "ref-1", expiresIn = 3600)),
)

/** Waits for [text] to show, as the screens load on OkHttp's threads. */
fun ComposeTestRule.await(text: String) =
    waitUntil(5_000) { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
