package de.calnovia.texslate.ui

import android.content.Context
import android.net.Uri
import androidx.compose.material3.DrawerState
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import de.calnovia.texslate.storage.ProjectEntry
import io.github.rosemoe.sora.widget.CodeEditor
import kotlinx.coroutines.CoroutineScope

/**
 * Binds every state holder that opening an entry can touch, so the project list only needs a
 * single (ProjectEntry) -> Unit callback.
 */
private class OpenProjectEntryAction(
    private val scope: CoroutineScope,
    private val projectStack: MutableState<List<ProjectEntry>>,
    private val projectTree: MutableState<Uri?>,
    private val context: Context,
    private val projectEntries: MutableState<List<ProjectEntry>>,
    private val drawerState: DrawerState,
    private val snackbarHostState: SnackbarHostState,
    private val editor: MutableState<CodeEditor?>,
    private val currentUri: MutableState<Uri?>,
    private val currentName: MutableState<String?>,
    private val projectWritable: MutableState<Boolean>,
    private val canWrite: MutableState<Boolean>,
    private val currentInProject: MutableState<Boolean>,
) : (de.calnovia.texslate.storage.ProjectEntry) -> Unit {
    /**
     * Each call forwards the given entry together with the captured holders. Their values are read
     * at call time, so one instance stays valid across changes.
     */
    override fun invoke(entry: de.calnovia.texslate.storage.ProjectEntry) {
        openProjectEntry(
            scope = scope,
            projectStack = projectStack,
            projectTree = projectTree,
            context = context,
            projectEntries = projectEntries,
            drawerState = drawerState,
            snackbarHostState = snackbarHostState,
            editor = editor,
            currentUri = currentUri,
            currentName = currentName,
            projectWritable = projectWritable,
            canWrite = canWrite,
            currentInProject = currentInProject,
            entry = entry,
        )
    }
}
