package de.calnovia.texslate.storage

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import java.io.File

/** Reads and writes documents through the ContentResolver (file and content Uris). */
object DocumentStore {
    /** The document's text; throws when it can't be read. */
    fun read(context: Context, uri: Uri): String =
        context.contentResolver.openInputStream(uri)!!.bufferedReader().use { it.readText() }

    /** Replaces the document's content with [text]; false when that fails. */
    fun write(context: Context, uri: Uri, text: String?): Boolean = runCatching {
        context.contentResolver.openOutputStream(uri, "wt")!!.bufferedWriter().use { it.write(text.orEmpty()) }
    }.isSuccess

    /** The provider's display name of [uri], or null when it has none. */
    fun displayName(context: Context, uri: Uri): String? =
        context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null)?.use { cursor ->
            if (cursor.moveToFirst()) cursor.getString(0) else null
        }

    /** Copies [file] into the document [uri]. */
    fun exportFile(context: Context, file: File, uri: Uri) {
        context.contentResolver.openOutputStream(uri, "wt")!!.use { out -> file.inputStream().use { it.copyTo(out) } }
    }
}
