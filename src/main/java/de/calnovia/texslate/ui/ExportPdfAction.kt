/*
 * Wraps exportPdf as a no-argument callable: the scope, launcher, state holders, snackbar host and
 * context are captured once at construction, and each invocation forwards them unchanged.
 */
package de.calnovia.texslate.ui

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import java.io.File
import kotlinx.coroutines.CoroutineScope

internal class ExportPdfAction(
    private val scope: CoroutineScope,
    private val exportPdfLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val pdfFile: MutableState<File?>,
    private val snackbarHostState: SnackbarHostState,
    private val context: Context,
    private val currentName: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // The MutableState holders are passed, not their current values, so pdfFile and
        // currentName are read whenever exportPdf reads them.
        exportPdf(
            scope = scope,
            exportPdfLauncher = exportPdfLauncher,
            pdfFile = pdfFile,
            snackbarHostState = snackbarHostState,
            context = context,
            currentName = currentName,
        )
    }
}
