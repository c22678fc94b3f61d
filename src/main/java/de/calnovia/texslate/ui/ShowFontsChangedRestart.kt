package de.calnovia.texslate.ui

import android.content.Context

import androidx.compose.material3.SnackbarHostState

import de.calnovia.texslate.R

/** Snackbar-Hinweis, dass geänderte Schriften erst nach einem Neustart
 * greifen. [context] für den lokalisierten String-Lookup.
 */
internal suspend fun showFontsChangedRestart(
    snackbarHostState: SnackbarHostState,
    context: Context,
) {
    // Only informs the user; nothing here restarts. Suspends until the snackbar is dismissed.
    snackbarHostState.showSnackbar(context.getString(R.string.snackbar_fonts_changed_restart))
}
