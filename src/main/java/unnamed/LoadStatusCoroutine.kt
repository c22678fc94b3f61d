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
    private val tag: String,
    private val nameState: MutableState<String?>,
    private val target: SnackbarHostState,
    private val scope: CoroutineScope,
    private val flagState: MutableState<Boolean>
) {

    suspend fun invoke(scope: CoroutineScope) {
        // A null name falls back to the loading_document string for both messages.
        val name = nameState.value ?: context.getString(R.string.loading_document)

        val loaded = withContext(Dispatchers.IO) { DocumentStore.write(context, uri, tag) }
        if (loaded) {
            target.showNow(
                this.scope,
                context.getString(R.string.document_loaded, name)
            )
        } else {
            // The flag is cleared only on failure. Messages go through the scope given at
            // construction.
            flagState.value = false
            target.showNow(
                this.scope,
                context.getString(R.string.load_failed, name)
            )
        }
    }
}
