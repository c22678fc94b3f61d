package de.calnovia.texslate.ui

import androidx.compose.runtime.DisposableEffectResult

/**
 * Returned from a DisposableEffect so the registered draft saver is removed on dispose.
 */
internal class DraftSaverDisposable(
    private val onRegisterDraftSaver: (() -> Unit) -> Unit,
) : DisposableEffectResult {
    override fun dispose() {
        // Replace the registered saver with a no-op when leaving composition
        onRegisterDraftSaver {}
    }
}
