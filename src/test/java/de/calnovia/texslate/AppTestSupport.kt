package de.calnovia.texslate

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import io.github.rosemoe.sora.widget.CodeEditor
import java.io.File
import org.robolectric.Shadows.shadowOf

/** The sora editor that the screen shows in the activity. */
fun ActivityScenario<MainActivity>.editor(): CodeEditor {
    var found: CodeEditor? = null
    onActivity { found = findEditor(it.window.decorView) }
    return found ?: error("no editor on screen")
}

private fun findEditor(view: View): CodeEditor? = when (view) {
    is CodeEditor -> view
    is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findEditor(view.getChildAt(it)) }
    else -> null
}

fun ActivityScenario<MainActivity>.editorText(): String = editor().text.toString()

/** Taps "More", then [label]. */
fun ComposeTestRule.menu(label: String) {
    onNodeWithContentDescription("More").performClick()
    onNodeWithText(label).performScrollTo().performClick()
    waitForIdle()
}

/** True when a node shows [text] (or a text containing it). */
fun ComposeTestRule.shown(text: String) = onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()

/** Waits until [text] shows; a compile may take its time. */
fun ComposeTestRule.waitForText(text: String) = waitUntil(60_000) { shown(text) }

/** Answers the picker the screen started with [path] in the storage stand-in; gives the picker's intent. */
fun ActivityScenario<MainActivity>.answerPicker(path: String): Intent {
    lateinit var intent: Intent
    onActivity { activity ->
        intent = shadowOf(activity).nextStartedActivityForResult.intent
        val result = Intent().setData(LocalDocumentsProvider.pickerResult(activity, intent, path))
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, result)
    }
    return intent
}

fun storageFile(path: String) = File(LocalDocumentsProvider.root, path).apply { parentFile!!.mkdirs() }
