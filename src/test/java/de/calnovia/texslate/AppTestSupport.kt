package de.calnovia.texslate

import android.view.View
import android.view.ViewGroup
import androidx.test.core.app.ActivityScenario
import io.github.rosemoe.sora.widget.CodeEditor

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
