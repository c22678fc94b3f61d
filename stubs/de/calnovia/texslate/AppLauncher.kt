package de.calnovia.texslate

// Start command host (not a test of the app): launches MainActivity under Robolectric, the Android
// host on this machine, taps the texts or descriptions given in -Dclicks (comma separated, in
// order), then prints the texts the screen shows and saves a screenshot under target/. A picker that
// a tap opens is answered with the next path of -Dpicks (comma separated, paths in the storage
// stand-in's folder, -Dstorage).

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.isRoot
import androidx.test.core.app.ActivityScenario
import io.github.rosemoe.sora.widget.CodeEditor
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp")
class AppLauncher {
    @get:Rule val compose = createEmptyComposeRule()

    @Test fun start() {
        val app = ActivityScenario.launch(MainActivity::class.java)
        compose.waitForIdle()
        val picks = ArrayDeque(System.getProperty("picks", "").split(',').filter { it.isNotBlank() })
        for (label in System.getProperty("clicks", "").split(',').filter { it.isNotBlank() }) {
            compose.onAllNodes(hasText(label) or hasContentDescription(label), useUnmergedTree = true)[0].performClick()
            compose.waitForIdle()
            app.onActivity { activity ->
                val started = shadowOf(activity).nextStartedActivityForResult ?: return@onActivity
                if (picks.isEmpty()) return@onActivity
                val result = Intent().setData(LocalDocumentsProvider.pickerResult(activity, started.intent, picks.removeFirst()))
                shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result)
            }
            compose.waitForIdle()
        }
        Thread.sleep(System.getProperty("wait", "0").toLong())
        compose.waitForIdle()
        println("== Texts on screen")
        compose.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().forEach { root ->
            fun walk(node: androidx.compose.ui.semantics.SemanticsNode) {
                node.config.getOrNull(SemanticsProperties.Text)?.forEach { println("  " + it) }
                node.config.getOrNull(SemanticsProperties.ContentDescription)?.forEach { println("  [" + it + "]") }
                node.config.getOrNull(SemanticsProperties.EditableText)?.let { println("  field: " + it) }
                node.children.forEach(::walk)
            }
            walk(root)
        }
        app.onActivity { activity ->
            val root = activity.window.decorView
            println("== Editor text")
            println(findEditor(root)?.text.toString())
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val out = File("target/screenshot.png")
            out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("== Screenshot: " + out.absolutePath)
        }
    }

    private fun findEditor(view: View): CodeEditor? = when (view) {
        is CodeEditor -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findEditor(view.getChildAt(it)) }
        else -> null
    }
}
