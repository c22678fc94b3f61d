package unnamed;

import android.content.Context;
import android.net.Uri;

import java.util.List;

/**
 * Handles a chosen project entry. A new entry is added to the project list and, if a location is
 * selected, a list task is launched. An existing entry is imported in a coroutine that updates the
 * drawer, snackbar, loading, dialog and form states.
 */
public final class OpenProjectEntryLambda extends yf0 implements jf0 {
    public final CoroutineScope scope;
    public final MutableState projects;
    public final MutableState selectedUri;
    public final Context context;
    public final MutableState importError;
    public final DrawerState drawerState;
    public final SnackbarHostState snackbarHostState;
    public final MutableState isLoading;
    public final MutableState showDialog;
    public final MutableState nameState;
    public final MutableState pathState;
    public final MutableState errorState;
    public final MutableState dirty;

    public OpenProjectEntryLambda(CoroutineScope scope, MutableState projects, MutableState selectedUri, Context context, MutableState importError, DrawerState drawerState, SnackbarHostState snackbarHostState, MutableState isLoading, MutableState showDialog, MutableState nameState, MutableState pathState, MutableState errorState, MutableState dirty) {
        super(1, hn0.class, "openProjectEntry", "TeXslateApp$openProjectEntry(Lkotlinx/coroutines/CoroutineScope;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroid/content/Context;Landroidx/compose/runtime/MutableState;Landroidx/compose/material3/DrawerState;Landroidx/compose/material3/SnackbarHostState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Lde/calnovia/texslate/storage/ProjectEntry;)V", 0);
        this.scope = scope;
        this.projects = projects;
        this.selectedUri = selectedUri;
        this.context = context;
        this.importError = importError;
        this.drawerState = drawerState;
        this.snackbarHostState = snackbarHostState;
        this.isLoading = isLoading;
        this.showDialog = showDialog;
        this.nameState = nameState;
        this.pathState = pathState;
        this.errorState = errorState;
        this.dirty = dirty;
    }

    @Override
    public final Object g(Object entryArg) {
        ProjectEntry entry = (ProjectEntry) entryArg;
        entry.getClass();
        if (entry.isNew) {
            MutableState projectsState = this.projects;
            // The state gets the list built by yo.k0 from entry and the current list.
            projectsState.setValue(yo.k0(entry, (List) projectsState.getValue()));
            Uri uri = (Uri) this.selectedUri.getValue();
            // With no selected Uri, the entry is only added to the list and no task starts.
            if (uri != null) {
                yy0.D(this.scope, null, new ProjectListTask(this.context, uri, this.projects, this.importError, null, 1), 3);
            }
        } else {
            // Both tasks run in the captured scope, and each is started with the same yy0.D call.
            ImportCoroutine importTask = new ImportCoroutine(this.context, entry, this.drawerState, this.snackbarHostState, this.isLoading, this.showDialog, this.nameState, this.pathState, this.errorState, this.dirty, null);
            yy0.D(this.scope, null, importTask, 3);
        }
        return bc2.a;
    }
}
