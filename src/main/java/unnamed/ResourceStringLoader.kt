/*
 * Passes one localized string to CompileState.emit with the given store when invoked as a
 * suspending block; caseId 0 and 1 select specific resources, and any other value falls back to
 * the recently-viewed string.
 */
package unnamed

import android.content.Context

class ResourceStringLoader(val store: CompileState, val context: Context, val caseId: Int) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        when (caseId) {
            0 -> {
                CompileState.emit(store, context.getString(R.string.get_sorting_by_respect))
            }
            1 -> {
                CompileState.emit(store, context.getString(R.string.support_by_crypto))
            }
            else -> {
                CompileState.emit(store, context.getString(R.string.get_recently_viewed))
            }
        }
    }
}
