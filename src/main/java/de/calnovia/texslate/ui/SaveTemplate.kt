/*
 * Saves a user template on the IO dispatcher, reloads the shared template list state, then reports
 * success or failure in a snackbar.
 */
package de.calnovia.texslate.ui

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import de.calnovia.texslate.R
import de.calnovia.texslate.storage.UserTemplate
import de.calnovia.texslate.storage.UserTemplateStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun saveTemplate(
    context: Context,
    snackbarHostState: SnackbarHostState,
    name: String,
    content: String,
    userTemplates: MutableState<List<UserTemplate>>,
) {
    val saved = withContext(Dispatchers.IO) { UserTemplateStore.save(context, name, content) }
    // Reloads the list even when saving failed; this read runs on the caller's dispatcher, not IO.
    userTemplates.value = UserTemplateStore.list(context)
    // A null result from save marks failure; otherwise its value fills the success message.
    val msg = if (saved != null) {
        context.getString(R.string.template_saved, saved)
    } else {
        context.getString(R.string.template_save_failed)
    }
    snackbarHostState.showSnackbar(msg)
}
