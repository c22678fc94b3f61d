/*
 * Shows a compile note as a snackbar, suspending until it is dismissed.
 */
package de.calnovia.texslate.ui

import androidx.compose.material3.SnackbarHostState

internal suspend fun showCompileNote(
    snackbarHostState: SnackbarHostState,
    note: String,
) {
    snackbarHostState.showSnackbar(note)
}
