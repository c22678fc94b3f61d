package de.calnovia.texslate.ui

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import io.github.rosemoe.sora.widget.CodeEditor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import unnamed.LoadStatusCoroutine

/**
 * Keeps holders, not values, so every save sees the document's Uri, name and canWrite flag as they
 * are at that moment.
 */
internal class SaveDocumentAction(
    private val scope: CoroutineScope,
    private val saveAsLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val editor: MutableState<CodeEditor?>,
    private val currentUri: MutableState<Uri?>,
    private val canWrite: MutableState<Boolean>,
    private val context: Context,
    private val currentName: MutableState<String?>,
    private val snackbarHostState: SnackbarHostState,
) : () -> Unit {
    /**
     * The save-as launcher is forwarded on every call, whatever value currentUri has.
     */
    override fun invoke() {
        saveDocument(
            scope = scope,
            saveAsLauncher = saveAsLauncher,
            editor = editor,
            currentUri = currentUri,
            canWrite = canWrite,
            context = context,
            currentName = currentName,
            snackbarHostState = snackbarHostState,
        )
    }
}

/**
 * The text is written in place only when a document Uri is known and marked writable. Otherwise
 * the user picks a target through the create-document picker. Without an editor nothing happens.
 */
internal fun saveDocument(
    scope: CoroutineScope,
    saveAsLauncher: ManagedActivityResultLauncher<String, Uri?>,
    editor: MutableState<CodeEditor?>,
    currentUri: MutableState<Uri?>,
    canWrite: MutableState<Boolean>,
    context: Context,
    currentName: MutableState<String?>,
    snackbarHostState: SnackbarHostState,
) {
    val source = editor.value?.text?.toString() ?: return
    val uri = currentUri.value
    if (uri != null && canWrite.value) {
        scope.launch {
            LoadStatusCoroutine(context, uri, source, currentName, snackbarHostState, scope, canWrite).invoke(this)
        }
        return
    }
    // No writable target yet: the suggested file name is the current name, or "dokument.tex".
    saveAsLauncher.launch(currentName.value ?: "dokument.tex")
}
