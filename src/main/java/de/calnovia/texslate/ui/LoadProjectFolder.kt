/*
 * Fills the project UI state for the folder at uri: first its display name, then the list of its
 * entries, both read through ProjectStore.
 */
package de.calnovia.texslate.ui

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableState

import de.calnovia.texslate.R
import de.calnovia.texslate.storage.ProjectEntry
import de.calnovia.texslate.storage.ProjectStore

/** Lädt Stammordnername und Dokumenteinträge eines gewählten/ermittelten
 * Projektordners in die UI-State-Felder.
 */
internal suspend fun loadProjectFolder(
    context: Context,
    uri: Uri,
    projectFolderName: MutableState<String?>,
    projectEntries: MutableState<List<ProjectEntry>>,
) {
    // If ProjectStore finds no name, the localized fallback_project string is used, so the name
    // field is non-null after this call.
    projectFolderName.value = ProjectStore.folderName(context, uri)
        ?: context.getString(R.string.fallback_project)
    projectEntries.value = ProjectStore.list(context, uri)
}
