package de.calnovia.texslate.ui

import android.net.Uri
import androidx.compose.runtime.MutableState
import io.github.rosemoe.sora.widget.CodeEditor

/**
 * Needs no scope or context, because newDocument gets only the editor and the document state
 * holders.
 */
private class NewDocumentAction(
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
