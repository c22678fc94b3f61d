package de.calnovia.texslate.ui

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// A snackbar helper shared by the screen's jobs.

/** Dismisses the snackbar shown now, then shows [message] in [scope]. */
internal fun SnackbarHostState.showNow(scope: CoroutineScope, message: String) {
    currentSnackbarData?.dismiss()
    scope.launch { showSnackbar(message) }
}
