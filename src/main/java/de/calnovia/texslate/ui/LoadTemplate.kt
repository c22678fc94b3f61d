/*
 * Replaces the editor's text with a template, either a user template from UserTemplateStore or a
 * bundled asset, and turns it into a new, unsaved document. Both overloads read on the IO
 * dispatcher, then set the text, move the caret to the start and focus the editor.
 */
package de.calnovia.texslate.ui

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import de.calnovia.texslate.storage.UserTemplate
import de.calnovia.texslate.storage.UserTemplateStore
import io.github.rosemoe.sora.widget.CodeEditor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadTemplate(
    template: UserTemplate,
    editorState: MutableState<CodeEditor?>,
    currentUriState: MutableState<Uri?>,
    currentNameState: MutableState<String?>,
    canWriteState: MutableState<Boolean>,
) {
    val source = withContext(Dispatchers.IO) { UserTemplateStore.read(template) }
    editorState.value?.setText(source)
    editorState.value?.setSelection(0, 0)
    editorState.value?.requestFocus()
    // The template text becomes a new, not yet saved document.
    currentUriState.value = null
    currentNameState.value = null
    // With no Uri and no write access, a later saveDocument opens the save-as picker suggesting
    // dokument.tex instead of writing in place.
    canWriteState.value = false
}

internal suspend fun loadTemplate(
    context: Context,
    template: DocTemplate,
    editorState: MutableState<CodeEditor?>,
    currentUriState: MutableState<Uri?>,
    currentNameState: MutableState<String?>,
    canWriteState: MutableState<Boolean>,
) {
    val text = withContext(Dispatchers.IO) {
        // use closes the reader once the whole asset has been read.
        context.assets.open(template.asset).bufferedReader().use { it.readText() }
    }
    editorState.value?.setText(text)
    editorState.value?.setSelection(0, 0)
    editorState.value?.requestFocus()
    // Neither overload changes currentInProject.
    currentUriState.value = null
    currentNameState.value = null
    canWriteState.value = false
}
