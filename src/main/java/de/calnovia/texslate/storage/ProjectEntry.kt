package de.calnovia.texslate.storage

import android.net.Uri

/** One file or folder of a project folder; [uri] is a document Uri within the folder's tree. */
data class ProjectEntry(val uri: Uri, val name: String, val isDirectory: Boolean)
