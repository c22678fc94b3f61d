package de.calnovia.texslate.ui

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher

/**
 * The launcher takes a string array as input, and its result Uri may be null.
 */
private class OpenDocumentAction(
    private val openLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>,
) : () -> Unit {
    override fun invoke() {
        openDocument(openLauncher = openLauncher)
    }
}
