/*
 * Writes the text to the document URI on the IO dispatcher and reports the outcome in a snackbar.
 * When the write returns false, it also marks the document as not writable.
 */
package unnamed

import android.content.Context
import android.net.Uri
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import de.calnovia.texslate.R
import de.calnovia.texslate.storage.DocumentStore
import de.calnovia.texslate.ui.showNow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoadStatusCoroutine(
    private val context: Context,
    private val uri: Uri,
    private val text: String,
    private val currentName: MutableState<String?>,
    private val snackbarHostState: SnackbarHostState,
    private val scope: CoroutineScope,
    private val canWrite: MutableState<Boolean>
) {

    /**
     * The scope parameter goes unused; exceptions thrown by the write are not caught and reach the
     * caller.
     */
    suspend fun invoke(scope: CoroutineScope) {
        // A null name falls back to the fallback_document_name string for both messages.
        val name = currentName.value ?: context.getString(R.string.fallback_document_name)

        // The write reports failure through its Boolean result, which selects the message.
        val saved = withContext(Dispatchers.IO) { DocumentStore.write(context, uri, text) }
        if (saved) {
            snackbarHostState.showNow(
                this.scope,
                context.getString(R.string.document_saved, name)
            )
        } else {
            // canWrite is cleared only on failure. Messages go through the scope given at
            // construction.
            canWrite.value = false
            snackbarHostState.showNow(
                this.scope,
                context.getString(R.string.document_save_failed, name)
            )
        }
    }
}
