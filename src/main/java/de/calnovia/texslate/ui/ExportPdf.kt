/*
 * Drives PDF export in two steps: the non-suspending overload checks that a PDF exists and opens
 * the launcher with a suggested name, and the suspending overload takes the picked Uri, copies the
 * PDF there on the IO dispatcher and confirms with a snackbar.
 */
package de.calnovia.texslate.ui

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import de.calnovia.texslate.R
import de.calnovia.texslate.storage.DocumentStore
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Asks for the target of the PDF export under the document's base name; without a PDF it says so
 * instead.
 */
internal fun exportPdf(
    scope: CoroutineScope,
    exportPdfLauncher: ManagedActivityResultLauncher<String, Uri?>,
    pdfFile: MutableState<File?>,
    snackbarHostState: SnackbarHostState,
    context: Context,
    currentName: MutableState<String?>,
) {
    if (pdfFile.value == null) {
        snackbarHostState.showNow(scope, context.getString(R.string.snackbar_no_pdf))
        return
    }
    // Suggests "brief.pdf" for "brief.tex" and "dokument.pdf" when no name is set; only an exact
    // lowercase ".tex" suffix is stripped, so "a.TEX" becomes "a.TEX.pdf".
    exportPdfLauncher.launch((currentName.value?.removeSuffix(".tex") ?: "dokument") + ".pdf")
}

internal suspend fun exportPdf(
    context: Context,
    pdf: File,
    uri: Uri,
    snackbarHostState: SnackbarHostState,
) {
    withContext(Dispatchers.IO) { DocumentStore.exportFile(context, pdf, uri) }
    val name = DocumentStore.displayName(context, uri)
    val msg = context.getString(R.string.snackbar_pdf_saved, name ?: "PDF")
    snackbarHostState.showSnackbar(msg)
}
