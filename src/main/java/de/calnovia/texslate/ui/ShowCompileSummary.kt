/*
 * Shows the summary text of a compile result in a snackbar; the call suspends until the snackbar
 * is dismissed.
 */
package de.calnovia.texslate.ui

import androidx.compose.material3.SnackbarHostState

import de.calnovia.texslate.compile.CompileResult

internal suspend fun showCompileSummary(
    snackbarHostState: SnackbarHostState,
    result: CompileResult,
) {
    snackbarHostState.showSnackbar(result.summary())
}
