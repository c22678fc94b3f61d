package unnamed

import android.content.Context
import android.net.Uri
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoadStatusCoroutine(
    private val context: Context,
    private val uri: Uri?,
    private val tag: String,
    private val nameState: BooleanState,
    private val target: CompileState,
    private val scope: CoroutineScope,
    private val flagState: BooleanState
) {

    suspend fun invoke(scope: CoroutineScope) {
        // A null name falls back to the loading_document string for both messages.
        val name = nameState.value as String? ?: context.getString(R.string.loading_document)

        val loaded = withContext(Dispatchers.IO) { DocumentLoadTask(tag, context, uri).invoke(this) }
        if (loaded) {
            EditorScreens.showMessage(
                target,
                this.scope,
                context.getString(R.string.document_loaded, name)
            )
        } else {
            // The flag is cleared only on failure. Messages go through the scope given at
            // construction.
            EditorScreens.setFlag(flagState, false)
            EditorScreens.showMessage(
                target,
                this.scope,
                context.getString(R.string.load_failed, name)
            )
        }
    }
}
