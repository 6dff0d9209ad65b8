/*
 * Starts the real activity under Robolectric with native graphics, copies the window pixels under
 * the root composable into a bitmap, and writes that bitmap as a PNG.
 */
package de.melnomex.dgcontrol

import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app's start on this machine: launches MainActivity under Robolectric (the Android host here)
 * and saves what the screen shows to target/screenshots/start.png. Run by name (README); the plain
 * test run leaves it out, as native graphics needs x86_64 with the pinned runtime.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-hdpi")
class AppStart {
    /**
     * Launches MainActivity itself, so the capture shows whatever the app root shows at start,
     * which is sign-in unless a session is already set.
     */
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        compose.waitForIdle()
        // captureToImage() never gets its frame under Robolectric; PixelCopy of the window does.
        val b = compose.onRoot().fetchSemanticsNode().boundsInWindow
        // The root node's float bounds in the window, truncated to whole pixels, set both the
        // copied area and the bitmap size.
        val rect = Rect(b.left.toInt(), b.top.toInt(), b.right.toInt(), b.bottom.toInt())
        val bitmap = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888)
        // Stays -1 if the callback never runs, so the assertion below fails instead of writing an
        // empty image.
        var result = -1
        PixelCopy.request(compose.activity.window, rect, bitmap, { result = it }, Handler(Looper.getMainLooper()))
        // PixelCopy posts its result to the main looper handler, and idling that looper delivers
        // it before the check.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("PixelCopy result", PixelCopy.SUCCESS, result)
        val out = File("target/screenshots/start.png")
        out.parentFile!!.mkdirs()
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("start: ${bitmap.width}x${bitmap.height} -> ${out.path}")
    }
}
