/*
 * Writes the text to the chosen URI, adopts that URI as the current document whatever the write
 * result, then reports success or failure by snackbar.
 */
package de.calnovia.texslate.ui

import android.content.Context
import android.net.Uri
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import de.calnovia.texslate.R
import de.calnovia.texslate.storage.DocumentStore

/** Save-as launcher logic — writes the target, adopts it, and confirms via snackbar. */
suspend fun saveAsLauncherWrite(
    context: Context,
    target: Uri,
    text: String,
    snackbarHostState: SnackbarHostState,
    currentUri: MutableState<Uri?>,
    currentName: MutableState<String?>,
) {
    val ok = DocumentStore.write(context, target, text)
    currentUri.value = target
    // Falls back to a fixed name when the provider reports no display name.
    currentName.value = DocumentStore.displayName(context, target) ?: "dokument.tex"
    // Suspends until the snackbar is dismissed.
    snackbarHostState.showSnackbar(
        context.getString(if (ok) R.string.snackbar_saved else R.string.snackbar_save_failed, currentName.value),
    )
}
