/*
 * Starts the system document picker for TeX sources; the picked Uri, or null on cancel, goes to
 * the launcher's registered result callback and is not returned here.
 */
package de.calnovia.texslate.ui

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher

internal class OpenDocumentAction(
    private val openLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>,
) : () -> Unit {
    override fun invoke() {
        openDocument(openLauncher = openLauncher)
    }
}

/** Opens the document picker for .tex files. */
internal fun openDocument(openLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>) {
    openLauncher.launch(arrayOf("text/x-tex", "application/x-tex", "text/plain"))
}
