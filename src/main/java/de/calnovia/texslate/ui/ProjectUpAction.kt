package de.calnovia.texslate.ui

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import de.calnovia.texslate.storage.ProjectEntry
import kotlinx.coroutines.CoroutineScope

/**
 * Holds the MutableState holders, not their values, so projectUp reads and writes the states as
 * they are at each call, not at construction.
 */
private class ProjectUpAction(
    private val projectStack: MutableState<List<ProjectEntry>>,
    private val scope: CoroutineScope,
    private val projectTree: MutableState<Uri?>,
    private val context: Context,
    private val projectEntries: MutableState<List<ProjectEntry>>,
) : () -> Unit {
    override fun invoke() {
        projectUp(
            projectStack = projectStack,
            scope = scope,
            projectTree = projectTree,
            context = context,
            projectEntries = projectEntries,
        )
    }
}
