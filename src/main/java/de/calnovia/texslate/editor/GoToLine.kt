package de.calnovia.texslate.editor

import io.github.rosemoe.sora.widget.CodeEditor

/** Puts the cursor at the start of the 1-based [line] (kept inside the text) and scrolls to it. */
fun goToLine(editor: CodeEditor, line: Int) {
    editor.setSelection((line - 1).coerceIn(0, editor.text.lineCount - 1), 0)
}
