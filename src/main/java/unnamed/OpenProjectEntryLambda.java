package unnamed;

import android.content.Context;
import android.net.Uri;

import java.util.List;

/**
 * Handles a chosen project entry. A folder is pushed on the project stack and, if a project tree is
 * open, a list task is launched. A file is opened in a coroutine that updates the editor and the
 * current document's states, closes the drawer and shows the snackbar.
 */
public final class OpenProjectEntryLambda extends yf0 implements jf0 {
    public final CoroutineScope scope;
    public final MutableState projectStack;
    public final MutableState projectTree;
    public final Context context;
    public final MutableState projectEntries;
    public final DrawerState drawerState;
    public final SnackbarHostState snackbarHostState;
    public final MutableState editor;
    public final MutableState currentUri;
    public final MutableState currentName;
    public final MutableState projectWritable;
    public final MutableState canWrite;
    public final MutableState currentInProject;

    public OpenProjectEntryLambda(CoroutineScope scope, MutableState projectStack, MutableState projectTree, Context context, MutableState projectEntries, DrawerState drawerState, SnackbarHostState snackbarHostState, MutableState editor, MutableState currentUri, MutableState currentName, MutableState projectWritable, MutableState canWrite, MutableState currentInProject) {
        super(1, hn0.class, "openProjectEntry", "TeXslateApp$openProjectEntry(Lkotlinx/coroutines/CoroutineScope;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroid/content/Context;Landroidx/compose/runtime/MutableState;Landroidx/compose/material3/DrawerState;Landroidx/compose/material3/SnackbarHostState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Lde/calnovia/texslate/storage/ProjectEntry;)V", 0);
        this.scope = scope;
        this.projectStack = projectStack;
        this.projectTree = projectTree;
        this.context = context;
        this.projectEntries = projectEntries;
        this.drawerState = drawerState;
        this.snackbarHostState = snackbarHostState;
        this.editor = editor;
        this.currentUri = currentUri;
        this.currentName = currentName;
        this.projectWritable = projectWritable;
        this.canWrite = canWrite;
        this.currentInProject = currentInProject;
    }

    @Override
    public final Object g(Object entryArg) {
        ProjectEntry entry = (ProjectEntry) entryArg;
        entry.getClass();
        if (entry.isDirectory) {
            // The state gets the list built by yo.k0 from entry and the current list.
            this.projectStack.setValue(yo.k0(entry, (List) this.projectStack.getValue()));
            Uri uri = (Uri) this.projectTree.getValue();
            // With no project tree, the entry is only pushed on the stack and no task starts.
            if (uri != null) {
                yy0.D(this.scope, null, new ProjectListTask(this.context, uri, this.projectStack, this.projectEntries, null, 1), 3);
            }
        } else {
            // Both tasks run in the captured scope, and each is started with the same yy0.D call.
            ImportCoroutine importTask = new ImportCoroutine(this.context, entry, this.drawerState, this.snackbarHostState, this.editor, this.currentUri, this.currentName, this.projectWritable, this.canWrite, this.currentInProject, null);
            yy0.D(this.scope, null, importTask, 3);
        }
        return bc2.a;
    }
}
