/*
 * Drives the real MainActivity under Robolectric from the sign-in screen, through the bottom bar,
 * to the end of the session, twice. The host rule runs first, so ComponentActivity is registered
 * and no session is held before the activity rule launches. signIn and AuthSessionHolder.clear run
 * inside runOnIdle, so each holder change happens on the UI thread once it is idle, before the
 * next assertion looks at the screen.
 */
package de.melnomex.dgcontrol

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import de.melnomex.dgcontrol.auth.AuthSessionHolder
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Order 0 makes this rule wrap the activity rule, so its before() runs ahead of the activity
     * launch.
     */
    @get:Rule(order = 0)
    val host = composeHost()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    private fun signInShown() = compose.onNodeWithText("Sign in to your control plane").assertIsDisplayed()

    @Test
    fun signInUntilSessionThenBottomBarSwitchesScreensAndLogoutOrClearEndsIt() {
        signInShown()
        compose.runOnIdle { signIn() }
        listOf("Dashboard", "Servers", "Alarms").forEach { compose.onNodeWithText(it).assertIsDisplayed() }
        compose.onNodeWithText("Latest values of your monitored server").assertIsDisplayed()
        compose.onNodeWithText("Servers").performClick()
        compose.onNodeWithText("Status of your monitored servers").assertIsDisplayed()
        compose.onNodeWithText("Alarms").performClick()
        // Once the Alarms screen is open, two nodes carry the text. A count of one would mean the
        // tab did not switch.
        compose.onAllNodesWithText("Alarms").assertCountEquals(2)
        compose.onNodeWithText("Log out").performClick()
        signInShown()

        // a screen's 401 clears the holder: the app returns to sign-in the same way
        compose.runOnIdle { signIn() }
        // Seeing "Log out" proves the second session is active, so the return to sign-in after the
        // clear comes from the clear alone.
        compose.onNodeWithText("Log out").assertIsDisplayed()
        compose.runOnIdle { AuthSessionHolder.clear() }
        signInShown()
    }
}
