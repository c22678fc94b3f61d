package de.calnovia.texslate.ui

import android.content.Context
import android.net.Uri
import androidx.compose.material3.SnackbarHostState
import de.calnovia.texslate.R
import de.calnovia.texslate.storage.DocumentStore
import java.io.File

private suspend fun exportPdf(
    context: Context,
    pdf: File,
    uri: Uri,
    snackbarHostState: SnackbarHostState,
) {
    DocumentStore.exportFile(context, pdf, uri)
    val name = DocumentStore.displayName(context, uri)
    // "PDF" stands in when no display name can be resolved for the target.
    val msg = context.getString(R.string.snackbar_pdf_saved, name ?: "PDF")
    snackbarHostState.showSnackbar(msg)
}
