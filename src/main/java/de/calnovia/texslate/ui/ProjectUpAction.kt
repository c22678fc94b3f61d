/*
 * Navigates one folder up in the project browser: the action captures the states and forwards them
 * to projectUp, which shortens the folder stack and relists through listProjectStack.
 */
package de.calnovia.texslate.ui

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import de.calnovia.texslate.storage.ProjectEntry
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ProjectUpAction(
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

/** Leaves the folder on top of the stack and lists the one below it (the project folder at the bottom). */
internal fun projectUp(
    projectStack: MutableState<List<ProjectEntry>>,
    scope: CoroutineScope,
    projectTree: MutableState<Uri?>,
    context: Context,
    projectEntries: MutableState<List<ProjectEntry>>,
) {
    // dropLast on an empty stack yields an empty stack, so at the project root the stack stays []
    // and the tree is listed again; [A, B] becomes [A], and A is listed.
    projectStack.value = projectStack.value.dropLast(1)
    val tree = projectTree.value ?: return
    scope.launch { listProjectStack(context, tree, projectStack, projectEntries) }
}
