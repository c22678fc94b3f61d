package de.calnovia.texslate.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.MutableIntState
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import de.calnovia.texslate.R
import io.github.rosemoe.sora.event.PublishSearchResultEvent
import io.github.rosemoe.sora.widget.CodeEditor
import io.github.rosemoe.sora.widget.EditorSearcher
import java.util.regex.PatternSyntaxException

/**
 * Clears the editor's search (when there is an editor), hides both bars and restores index 0 and
 * count -1.
 */
internal fun resetSearch(
    editor: MutableState<CodeEditor?>,
    searchVisible: MutableState<Boolean>,
    replaceVisible: MutableState<Boolean>,
    matchIndex: MutableIntState,
    matchCount: MutableIntState,
) {
    editor.value?.searcher?.stopSearch()
    searchVisible.value = false
    replaceVisible.value = false
    matchIndex.intValue = 0
    matchCount.intValue = -1
}

/**
 * Mirrors the searcher's current match index and count into the two states. Without a query the
 * pair resets to index 0 and count -1; the index stays 0 when no match is selected. Without an
 * editor neither state is touched.
 */
internal fun updateSearchMatches(editor: MutableState<CodeEditor?>, matchIndex: MutableIntState, matchCount: MutableIntState) {
    val searcher = editor.value?.searcher ?: return
    if (searcher.hasQuery()) {
        matchIndex.intValue = if (searcher.isMatchedPositionSelected) searcher.currentMatchedPositionIndex else 0
        matchCount.intValue = searcher.matchedPositionCount
        return
    }
    matchIndex.intValue = 0
    matchCount.intValue = -1
}

/**
 * The search bar (query, match case, regex, "i of n", previous / next, close) and under it the
 * replace bar (replacement, replace one, replace all), joined to the editor's searcher.
 */
@Composable
internal fun SearchBars(editor: MutableState<CodeEditor?>, searchVisible: MutableState<Boolean>, replaceVisible: MutableState<Boolean>) {
    val searchQuery = remember { mutableStateOf("") }
    val replaceText = remember { mutableStateOf("") }
    val matchCase = remember { mutableStateOf(true) }
    val useRegex = remember { mutableStateOf(false) }
    val matchIndex = remember { mutableIntStateOf(0) }
    // -1: no search is active; 0: the query matched nothing.
    val matchCount = remember { mutableIntStateOf(-1) }

    // The searcher matches on its own thread and publishes its results to the editor; it counts
    // them as valid only once the publishing has returned, hence the post.
    LaunchedEffect(editor.value) {
        val view = editor.value ?: return@LaunchedEffect
        view.subscribeEvent(PublishSearchResultEvent::class.java) { _, _ ->
            view.post { updateSearchMatches(editor, matchIndex, matchCount) }
        }
    }
    LaunchedEffect(searchQuery.value, matchCase.value, useRegex.value, searchVisible.value, editor.value) {
        val searcher = editor.value?.searcher ?: return@LaunchedEffect
        if (searchVisible.value && searchQuery.value.isNotEmpty()) {
            try {
                searcher.search(searchQuery.value, EditorSearcher.SearchOptions(!matchCase.value, useRegex.value))
            } catch (e: PatternSyntaxException) {
                searcher.stopSearch()
            }
        } else {
            searcher.stopSearch()
        }
        updateSearchMatches(editor, matchIndex, matchCount)
    }

    if (!searchVisible.value) return
    val found = matchCount.intValue > 0
    Column(Modifier.fillMaxWidth().padding(horizontal = 8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(
                searchQuery.value, { searchQuery.value = it }, Modifier.weight(1f),
                label = { Text(stringResource(R.string.search_hint)) }, singleLine = true,
            )
            when {
                matchCount.intValue == 0 -> Text(stringResource(R.string.search_no_match), Modifier.padding(start = 8.dp))
                found -> Text(stringResource(R.string.search_count, matchIndex.intValue + 1, matchCount.intValue), Modifier.padding(start = 8.dp))
            }
            IconButton(enabled = found, onClick = {
                editor.value?.searcher?.gotoPrevious()
                updateSearchMatches(editor, matchIndex, matchCount)
            }) { Icon(Icons.Filled.KeyboardArrowUp, stringResource(R.string.search_previous)) }
            IconButton(enabled = found, onClick = {
                editor.value?.searcher?.gotoNext()
                updateSearchMatches(editor, matchIndex, matchCount)
            }) { Icon(Icons.Filled.KeyboardArrowDown, stringResource(R.string.search_next)) }
            IconButton(onClick = { resetSearch(editor, searchVisible, replaceVisible, matchIndex, matchCount) }) {
                Icon(Icons.Filled.Close, stringResource(R.string.search_close))
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            FilterChip(matchCase.value, { matchCase.value = !matchCase.value }, { Text(stringResource(R.string.search_match_case)) })
            FilterChip(useRegex.value, { useRegex.value = !useRegex.value }, { Text(stringResource(R.string.search_regex)) })
        }
        if (replaceVisible.value) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(
                    replaceText.value, { replaceText.value = it }, Modifier.weight(1f),
                    label = { Text(stringResource(R.string.replace_hint)) }, singleLine = true,
                )
                TextButton(enabled = found, onClick = { editor.value?.searcher?.replaceThis(replaceText.value) }) {
                    Text(stringResource(R.string.replace_one))
                }
                TextButton(enabled = found, onClick = { editor.value?.searcher?.replaceAll(replaceText.value) }) {
                    Text(stringResource(R.string.replace_all))
                }
            }
        }
    }
}
