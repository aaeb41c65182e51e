package standin

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import at.caltanix.kidsafer.eltern.MainActivity
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * Stand-in for a phone: Robolectric hosts the app. The README's start command runs this against
 * the running backend stand-in; it prints the text MainActivity shows and writes a screenshot to
 * target/app.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppHost {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test fun start() {
        // Real time passes so that the app's calls to the backend can answer.
        repeat(System.getProperty("host.seconds", "6").toInt() * 4) { Thread.sleep(250); rule.waitForIdle() }
        println(texts(rule.onRoot(useUnmergedTree = true).fetchSemanticsNode()).joinToString("\n"))
        val view = rule.activity.window.decorView
        val shot = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(shot))
        File("target/app.png").outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}

/** The visible texts of a semantics tree, top to bottom. */
fun texts(n: SemanticsNode): List<String> =
    n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
        n.children.flatMap { texts(it) }
