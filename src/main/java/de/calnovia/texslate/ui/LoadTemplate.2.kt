package de.calnovia.texslate.ui

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import io.github.rosemoe.sora.widget.CodeEditor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun loadTemplate(
    context: Context,
    template: DocTemplate,
    editorState: MutableState<CodeEditor?>,
    currentUriState: MutableState<Uri?>,
    currentNameState: MutableState<String?>,
    canWriteState: MutableState<Boolean>,
) {
    // The asset is read on Dispatchers.IO; the stream is closed after reading.
    val text = withContext(Dispatchers.IO) {
        context.assets.open(template.asset).bufferedReader().use { it.readText() }
    }
    editorState.value?.setText(text)
    editorState.value?.setSelection(0, 0)
    editorState.value?.requestFocus()
    // Clearing the URI, name and write flag leaves the template text unattached to any previously
    // opened document.
    currentUriState.value = null
    currentNameState.value = null
    canWriteState.value = false
}
