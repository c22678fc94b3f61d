/*
 * Resets the editor to the empty template as a fresh document: the action class captures the
 * editor and document states, and each call forwards them to newDocument.
 */
package de.calnovia.texslate.ui

import android.net.Uri
import androidx.compose.runtime.MutableState
import io.github.rosemoe.sora.widget.CodeEditor

internal class NewDocumentAction(
    private val editor: MutableState<CodeEditor?>,
    private val currentUri: MutableState<Uri?>,
    private val currentName: MutableState<String?>,
    private val canWrite: MutableState<Boolean>,
    private val currentInProject: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        newDocument(
            editor = editor,
            currentUri = currentUri,
            currentName = currentName,
            canWrite = canWrite,
            currentInProject = currentInProject,
        )
    }
}

/** Puts the empty template into the editor as a new, unsaved document outside any project. */
internal fun newDocument(
    editor: MutableState<CodeEditor?>,
    currentUri: MutableState<Uri?>,
    currentName: MutableState<String?>,
    canWrite: MutableState<Boolean>,
    currentInProject: MutableState<Boolean>,
) {
    // If no editor is attached yet, only the document states below are reset.
    editor.value?.setText(emptyTemplate)
    editor.value?.setSelection(0, 0)
    currentUri.value = null
    currentName.value = null
    // With currentUri null and canWrite false, a later saveDocument goes to the save-as picker
    // instead of writing in place.
    canWrite.value = false
    // Project entries opened through openProjectEntry set this back to true.
    currentInProject.value = false
}
