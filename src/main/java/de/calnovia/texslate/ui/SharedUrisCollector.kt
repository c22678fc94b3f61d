package de.calnovia.texslate.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.material3.SnackbarHostState
import androidx.core.content.FileProvider
import de.calnovia.texslate.R
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Builds the share URIs: writes .tex / copies .pdf (matching the share toggles) into the shared
 *  cache directory and wraps them with the FileProvider. */
internal suspend fun sharedUrisCollect(
    context: Context,
    includeTex: Boolean,
    workingText: String?,
    baseName: String,
    includePdf: Boolean,
    pdfFile: File?,
): ArrayList<Uri> {
    val dir = File(context.cacheDir, "shared").apply { mkdirs() }
    val uris = arrayListOf<Uri>()
    // The authority must match the declared FileProvider's; files outside its exposed paths make
    // getUriForFile throw.
    fun uriOf(f: File) = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", f)

    if (includeTex && workingText != null) {
        // writeText replaces an earlier .tex of the same base name.
        val texFile = File(dir, "$baseName.tex")
        texFile.writeText(workingText)
        uris += uriOf(texFile)
    }
    if (includePdf && pdfFile != null) {
        // Copy the PDF under the document's name, replacing any earlier copy.
        val pdfOut = File(dir, "$baseName.pdf")
        pdfFile.copyTo(pdfOut, overwrite = true)
        uris += uriOf(pdfOut)
    }
    // Empty when neither toggle has its input.
    return uris
}

/**
 * Collects the share URIs on IO, then opens the share chooser for them: one file as ACTION_SEND
 * (PDF, or TeX when its URI does not end in ".pdf"), several as ACTION_SEND_MULTIPLE; with none
 * the sharing message is shown instead.
 */
internal suspend fun shareFiles(
    context: Context,
    snackbarHostState: SnackbarHostState,
    includeTex: Boolean,
    workingText: String?,
    baseName: String,
    includePdf: Boolean,
    pdfFile: File?,
) {
    val files = withContext(Dispatchers.IO) {
        sharedUrisCollect(context, includeTex, workingText, baseName, includePdf, pdfFile)
    }
    if (files.isEmpty()) {
        snackbarHostState.showSnackbar(context.getString(R.string.sharing_message))
        return
    }
    val target = if (files.size == 1) {
        Intent(Intent.ACTION_SEND).apply {
            type = if (files[0].toString().endsWith(".pdf")) "application/pdf" else "text/x-tex"
            putExtra(Intent.EXTRA_STREAM, files[0])
        }
    } else {
        // Several files may mix PDF and TeX.
        Intent(Intent.ACTION_SEND_MULTIPLE).apply {
            type = "*/*"
            putParcelableArrayListExtra(Intent.EXTRA_STREAM, files)
        }
    }
    // The grant goes on the target intent, so it travels with the shared URIs.
    target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    context.startActivity(Intent.createChooser(target, context.getString(R.string.share_session)))
}
