package de.calnovia.texslate.ui

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File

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
