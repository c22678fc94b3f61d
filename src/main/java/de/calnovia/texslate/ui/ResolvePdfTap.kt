/*
 * Maps a tap on the PDF preview back to a source line using SyncTeX. The parsed index is cached in
 * syncTexIndex as a Deferred. The first tap starts parsing on the IO dispatcher, and later taps
 * await that same job. A null result clears the cache so that a later tap can retry. Only a hit in
 * the main document switches to the editor tab and moves to the line; every other outcome shows a
 * snackbar.
 */
package de.calnovia.texslate.ui

import android.content.Context

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

import de.calnovia.texslate.R
import de.calnovia.texslate.editor.goToLine
import de.calnovia.texslate.synctex.PdfPoint
import de.calnovia.texslate.synctex.SyncTexIndex

import io.github.rosemoe.sora.widget.CodeEditor

import java.io.File

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

/**
 * SyncTeX-Rückwärtssuche: löst den [point]-Tipp in der Vorschau in eine
 * editor-positionierte Quellzeile auf. Lädt/parst die SyncTeX-Daten lazy
 * (erstes Tippen) und merkt sie sich in [syncTexIndex].
 */
internal suspend fun CoroutineScope.resolvePdfTap(
    point: PdfPoint,
    context: Context,
    syncTexIndex: MutableState<Deferred<SyncTexIndex?>?>,
    scope: CoroutineScope,
    synctexFile: MutableState<File?>,
    snackbarHostState: SnackbarHostState,
    selectedTab: MutableState<Tab?>,
    editor: MutableState<CodeEditor?>,
) {
    // Reuses a pending or finished parse. Otherwise it starts one and stores it before awaiting,
    // so taps that overlap share one job.
    val deferred = syncTexIndex.value ?: run {
        val file = synctexFile.value
        // When no SyncTeX file is known, the job completes with null.
        val d = scope.async(Dispatchers.IO) { file?.let { parseSyncTex(it) } }
        syncTexIndex.value = d
        d
    }
    val index = deferred.await()
    // If the cache was replaced or cleared during the await, this result is dropped and no message
    // is shown.
    if (syncTexIndex.value !== deferred) return // zwischenzeitlich ersetzt
    if (index == null) syncTexIndex.value = null // Daten nicht verfügbar → Retry erlaubt
    val source = index?.inverseSearch(point)
    if (source == null) {
        snackbarHostState.showNow(scope, context.getString(R.string.snackbar_synctex_unavailable))
        return
    }
    // A hit in another source file is only reported by file name; the editor is not moved.
    if (!source.isMainDocument) {
        snackbarHostState.showNow(
            scope,
            context.getString(R.string.snackbar_synctex_other_file, source.fileName),
        )
        return
    }
    selectedTab.value = Tab.Editor
    // If no editor is attached, nothing scrolls, but the tab has already switched.
    editor.value?.let { code -> goToLine(code, source.line) }
}
