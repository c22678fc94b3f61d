package de.calnovia.texslate.ui

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import io.github.rosemoe.sora.widget.CodeEditor
import kotlinx.coroutines.CoroutineScope

/**
 * Keeps holders, not values, so every save sees the document's Uri, name and canWrite flag as they
 * are at that moment.
 */
private class SaveDocumentAction(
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
