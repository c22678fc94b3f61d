package de.calnovia.texslate.ui

import android.net.Uri
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import io.github.rosemoe.sora.widget.CodeEditor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Small helpers over the screen's state holders, shared by the screen's jobs.

/** The editor on screen, or null before it is created. */
internal fun editorOf(editor: MutableState<CodeEditor?>): CodeEditor? = editor.value

internal fun setCurrentUri(currentUri: MutableState<Uri?>, uri: Uri?) {
    currentUri.value = uri
}

internal fun setCurrentName(currentName: MutableState<String?>, name: String?) {
    currentName.value = name
}

internal fun setCanWrite(canWrite: MutableState<Boolean>, value: Boolean) {
    canWrite.value = value
}

/** Dismisses the snackbar shown now, then shows [message] in [scope]. */
internal fun SnackbarHostState.showNow(scope: CoroutineScope, message: String) {
    currentSnackbarData?.dismiss()
    scope.launch { showSnackbar(message) }
}
