package de.calnovia.texslate

// Start command host (not a test of the app): launches MainActivity under Robolectric, the Android
// host on this machine, taps the texts or descriptions given in -Dclicks (comma separated, in
// order; "Label=text" types text into the field with that label), then prints the texts the screen
// shows and saves a screenshot under target/. A picker that a tap opens is answered with the next
// path of -Dpicks (comma separated, paths in the storage stand-in's folder, -Dstorage).

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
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
    @get:Rule val compose = createMainThreadComposeRule()

    /** Lets the app run for [millis] ms with its main thread and clock going, as on a device. */
    private fun runFor(millis: Long) {
        val end = System.currentTimeMillis() + millis
        do {
            Thread.sleep(20)
            compose.mainClock.advanceTimeBy(20)
        } while (System.currentTimeMillis() < end)
    }

    @Test fun start() {
        println("== AI stand-in: " + AiStandInServer.baseUrl + " (API key " + AiStandInServer.key + ")")
        val app = ActivityScenario.launch(MainActivity::class.java)
        compose.waitForIdle()
        val picks = ArrayDeque(System.getProperty("picks", "").split(',').filter { it.isNotBlank() })
        for (label in System.getProperty("clicks", "").split(',').filter { it.isNotBlank() }) {
            val (target, typed) = label.split('=', limit = 2).let { it[0] to it.getOrNull(1) }
            val node = if (typed != null) compose.onAllNodes(hasSetTextAction() and hasText(target, substring = true))[0]
                else compose.onAllNodes(hasText(label) or hasContentDescription(label), useUnmergedTree = true)[0]
            runCatching { node.performScrollTo() }
            if (typed != null) node.performTextReplacement(typed) else node.performClick()
            compose.waitForIdle()
            app.onActivity { activity ->
                val started = shadowOf(activity).nextStartedActivityForResult ?: return@onActivity
                if (picks.isEmpty()) return@onActivity
                val result = Intent().setData(LocalDocumentsProvider.pickerResult(activity, started.intent, picks.removeFirst()))
                shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result)
            }
            // Work the tap started off the main thread (reading a file, say) ends before the next tap.
            runFor(500)
        }
        runFor(System.getProperty("wait", "0").toLong())
        println("== Texts on screen")
        compose.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().forEach { root ->
            fun walk(node: androidx.compose.ui.semantics.SemanticsNode) {
                node.config.getOrNull(SemanticsProperties.Text)?.forEach { println("  " + it) }
                node.config.getOrNull(SemanticsProperties.ContentDescription)?.forEach { println("  [" + it + "]") }
                node.config.getOrNull(SemanticsProperties.EditableText)?.let { println("  field: " + it) }
                node.config.getOrNull(SemanticsProperties.ToggleableState)?.let { println("  switch: " + it) }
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
