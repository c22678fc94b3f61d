/*
 * Shows the template library as a dialog that lists the built-in templates and the user's saved
 * templates. Tapping an entry starts loadTemplate in the passed-in scope and closes the dialog at
 * once. The confirm button opens a second dialog that saves the editor's current text under a
 * typed name. Each user entry's trailing button opens a delete confirmation. The user list is a
 * remembered snapshot of UserTemplateStore.list, so it is refreshed explicitly after a delete and
 * handed to saveTemplate.
 */
package de.calnovia.texslate.ui

import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import de.calnovia.texslate.R
import de.calnovia.texslate.storage.UserTemplate
import de.calnovia.texslate.storage.UserTemplateStore
import io.github.rosemoe.sora.widget.CodeEditor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The template library: built-in and user templates; a tap loads one into the editor as a new,
 * unsaved document. User templates can be deleted, and the current text saved as a template.
 */
@Composable
internal fun TemplateLibrary(
    editor: MutableState<CodeEditor?>,
    currentUri: MutableState<Uri?>,
    currentName: MutableState<String?>,
    canWrite: MutableState<Boolean>,
    snackbarHostState: SnackbarHostState,
    scope: CoroutineScope,
    onDismiss: () -> Unit,
) {
    val context = LocalContext.current
    // slots supplies the fixed composable lambdas used below as dialog titles, the field label,
    // the button labels and the delete icon.
    val slots = `ComposableSingletons$TemplateLibraryKt`
    // The store is read once, when this composable first enters composition; later changes show
    // only when this state is assigned again.
    val userTemplates = remember { mutableStateOf(UserTemplateStore.list(context)) }
    var saveOpen by remember { mutableStateOf(false) }
    var toDelete by remember { mutableStateOf<UserTemplate?>(null) }

    // Confirm does not close this dialog. It only sets saveOpen, so the save dialog is drawn over
    // the still-open library.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.menu_templates)) },
        text = {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                Text(stringResource(R.string.templates_built_in), style = MaterialTheme.typography.titleSmall)
                builtInTemplates.forEach { template ->
                    ListItem(headlineContent = { Text(template.title) }, modifier = Modifier.clickable {
                        // onDismiss runs right after launch without waiting for the load, so
                        // loading does not depend on the dialog staying shown.
                        scope.launch { loadTemplate(context, template, editor, currentUri, currentName, canWrite) }
                        onDismiss()
                    })
                }
                Text(stringResource(R.string.templates_user), style = MaterialTheme.typography.titleSmall)
                // With no saved templates, only the heading above is shown.
                userTemplates.value.forEach { template ->
                    ListItem(
                        headlineContent = { Text(template.name) },
                        trailingContent = { IconButton(onClick = { toDelete = template }, content = slots.deleteIcon) },
                        modifier = Modifier.clickable {
                            // The user-template overload of loadTemplate takes no context, unlike
                            // the built-in one above.
                            scope.launch { loadTemplate(template, editor, currentUri, currentName, canWrite) }
                            onDismiss()
                        },
                    )
                }
            }
        },
        confirmButton = { TextButton(onClick = { saveOpen = true }) { Text(stringResource(R.string.template_save_as)) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.close)) } },
    )

    if (saveOpen) {
        // Remembered inside the if, so the name starts empty each time the save dialog opens
        // again.
        var name by remember { mutableStateOf("") }
        // The text is read from the editor when Save is clicked. With no editor it is saved as an
        // empty string.
        AlertDialog(
            onDismissRequest = { saveOpen = false },
            title = slots.saveDialogTitle,
            text = { OutlinedTextField(name, { name = it }, label = slots.nameLabel, singleLine = true) },
            confirmButton = {
                TextButton(onClick = {
                    saveOpen = false
                    val content = editor.value?.text?.toString().orEmpty()
                    scope.launch { saveTemplate(context, snackbarHostState, name, content, userTemplates) }
                }, content = slots.saveLabel)
            },
            dismissButton = { TextButton(onClick = { saveOpen = false }, content = slots.saveCancelLabel) },
        )
    }
    // The trash button only sets toDelete. Deletion happens on confirm: the store deletes, the
    // list is re-read, and then the dialog is cleared.
    toDelete?.let { template ->
        AlertDialog(
            onDismissRequest = { toDelete = null },
            title = slots.deleteDialogTitle,
            confirmButton = {
                TextButton(onClick = {
                    UserTemplateStore.delete(template)
                    userTemplates.value = UserTemplateStore.list(context)
                    toDelete = null
                }, content = slots.deleteLabel)
            },
            dismissButton = { TextButton(onClick = { toDelete = null }, content = slots.deleteCancelLabel) },
        )
    }
}
