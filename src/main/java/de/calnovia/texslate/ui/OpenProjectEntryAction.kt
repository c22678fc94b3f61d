/*
 * Handles entries picked in the project folder browser: a folder deepens the navigation stack and
 * is listed, and a file is read into the editor as the current project document. The class only
 * captures the states and scope and forwards each chosen entry to openProjectEntry, which calls
 * listProjectStack for folders. projectStack holds the folders entered below the project tree, and
 * listProjectStack lists its top entry, or the tree when it is empty. The stack must therefore be
 * updated before the listing is launched.
 */
package de.calnovia.texslate.ui

import android.content.Context
import android.net.Uri
import androidx.compose.material3.DrawerState
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import de.calnovia.texslate.R
import de.calnovia.texslate.storage.DocumentStore
import de.calnovia.texslate.storage.ProjectEntry
import de.calnovia.texslate.storage.ProjectStore
import io.github.rosemoe.sora.widget.CodeEditor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class OpenProjectEntryAction(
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
) : (ProjectEntry) -> Unit {
    override fun invoke(entry: ProjectEntry) {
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

/**
 * A folder is pushed on the stack and listed (only pushed while no project tree is set). A file is
 * read into the editor and becomes the current document, writable as the project folder is and in
 * the project; then the drawer closes and the "opened" snackbar shows.
 */
internal fun openProjectEntry(
    scope: CoroutineScope,
    projectStack: MutableState<List<ProjectEntry>>,
    projectTree: MutableState<Uri?>,
    context: Context,
    projectEntries: MutableState<List<ProjectEntry>>,
    drawerState: DrawerState,
    snackbarHostState: SnackbarHostState,
    editor: MutableState<CodeEditor?>,
    currentUri: MutableState<Uri?>,
    currentName: MutableState<String?>,
    projectWritable: MutableState<Boolean>,
    canWrite: MutableState<Boolean>,
    currentInProject: MutableState<Boolean>,
    entry: ProjectEntry,
) {
    if (entry.isDirectory) {
        // Pushed before the listing is launched, because listProjectStack lists the top of the
        // stack; for example, stack [A] and entry B become [A, B], and B's contents are listed.
        projectStack.value = projectStack.value + entry
        // With no project tree set, the folder still stays pushed and only the listing is skipped.
        val tree = projectTree.value ?: return
        scope.launch { listProjectStack(context, tree, projectStack, projectEntries) }
    } else {
        scope.launch {
            // Reading runs on the IO dispatcher; the editor and states below are updated after it
            // returns, in the launching scope.
            val text = withContext(Dispatchers.IO) { DocumentStore.read(context, entry.uri) }
            editor.value?.setText(text)
            currentUri.value = entry.uri
            currentName.value = entry.name
            // The project's writability is copied at open time, so a later change to
            // projectWritable leaves canWrite of this document as it was.
            canWrite.value = projectWritable.value
            // newDocument resets this flag to false.
            currentInProject.value = true
            // close() suspends until the drawer has closed, so the snackbar appears only
            // afterwards; showSnackbar then suspends this coroutine until the snackbar is
            // dismissed.
            drawerState.close()
            snackbarHostState.showSnackbar(context.getString(R.string.snackbar_opened, entry.name))
        }
    }
}

/** Lists the folder on top of [projectStack], or the project folder [tree] when the stack is empty. */
internal suspend fun listProjectStack(
    context: Context,
    tree: Uri,
    projectStack: MutableState<List<ProjectEntry>>,
    projectEntries: MutableState<List<ProjectEntry>>,
) {
    // The stack is read inside the IO block, and the result replaces the list as a whole; for
    // example, [] lists the project folder and [A, B] lists B.
    projectEntries.value = withContext(Dispatchers.IO) { ProjectStore.list(context, projectStack.value.lastOrNull()?.uri ?: tree) }
}
