package de.calnovia.texslate.ui

import android.content.Context
import android.net.Uri

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

import de.calnovia.texslate.R
import de.calnovia.texslate.storage.DocumentStore

import io.github.rosemoe.sora.widget.CodeEditor

/**
 * Liest die Datei [uri] in den Editor, übernimmt URI und Anzeigenamen
 * und meldet das Öffnen per Snackbar.
 */
internal suspend fun openDocumentLauncher(
    context: Context,
    uri: Uri,
    within: Boolean,
    snackbarHostState: SnackbarHostState,
    editor: MutableState<CodeEditor?>,
    currentUri: MutableState<Uri?>,
    currentName: MutableState<String?>,
) {
    val text = DocumentStore.read(context, uri)
    // Reading happens before any state change, so a failed read leaves URI and name untouched;
    // without an editor they are still set.
    editor.value?.setText(text)
    currentUri.value = uri
    currentName.value = DocumentStore.displayName(context, uri) ?: "dokument.tex"
    // The multi-file hint appears only for documents opened outside a project that reference other
    // files.
    if (within) {
        // Innerhalb eines Projekts geöffnet: kein Hinweis auf weitere Dateien.
        snackbarHostState.showSnackbar(context.getString(R.string.snackbar_opened, currentName.value))
    } else if (referencesExternalFiles(text)) {
        snackbarHostState.showSnackbar(context.getString(R.string.snackbar_multifile_hint, currentName.value))
    } else {
        snackbarHostState.showSnackbar(context.getString(R.string.snackbar_opened, currentName.value))
    }
}

/** True when [text] uses a command that pulls in another file (\input, \includegraphics, ...). */
internal fun referencesExternalFiles(text: String): Boolean = includeCommandPattern.containsMatchIn(text)
