package de.calnovia.texslate.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import de.calnovia.texslate.R
import de.calnovia.texslate.ai.AiSettings
import de.calnovia.texslate.ai.ChatError
import de.calnovia.texslate.ai.ChatMessage
import de.calnovia.texslate.ai.ChatResult
import de.calnovia.texslate.ai.ChatSuccess
import de.calnovia.texslate.ai.Provider
import io.github.rosemoe.sora.widget.CodeEditor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.AiClient

/** What the question carries along: nothing, the editor's selection or the whole document. */
enum class ChipScope(val label: Int) {
    NONE(R.string.ai_scope_none), SELECTION(R.string.ai_scope_selection), DOCUMENT(R.string.ai_scope_document)
}

/** Sends [messages] to the provider chosen in [settings], with its model, key and base URL. */
internal fun chat(settings: AiSettings, systemText: String, messages: ArrayList<ChatMessage>): ChatResult {
    val provider = settings.provider
    return when (provider) {
        Provider.Anthropic -> AiClient.chatAnthropic(
            settings.model(provider),
            settings.apiKey(provider),
            systemText,
            messages,
            settings.workspaceId,
            settings.baseUrl(provider),
        )
        Provider.Gemini -> AiClient.chatGemini(
            settings.model(provider),
            settings.apiKey(provider),
            systemText,
            messages,
            settings.baseUrl(provider),
        )
        Provider.OpenAI -> AiClient.chatOpenAi(
            settings.model(provider),
            settings.apiKey(provider),
            systemText,
            messages,
            settings.baseUrl(provider),
        )
    }
}

/**
 * The AI assistant: a question with a scope (none, the selection or the document), an optional
 * preview of the exact prompt, the answer with copy / insert at end / resend / new question, and
 * follow-ups that continue the conversation. When AI is off or its provider has no model or key it
 * offers the settings instead. The call runs off the main thread.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
internal fun AiAssistantSheet(editor: CodeEditor?, onOpenSettings: () -> Unit, onDismiss: () -> Unit) {
    val context = LocalContext.current
    val settings = remember { AiSettings(context) }
    val scope = rememberCoroutineScope()
    val clipboard = LocalClipboardManager.current
    val selection = remember {
        editor?.run { if (cursor.isSelected) text.subSequence(cursor.left, cursor.right).toString() else "" } ?: ""
    }
    val document = remember { editor?.text?.toString() ?: "" }
    val systemText = stringResource(R.string.ai_system_prompt)
    var question by remember { mutableStateOf("") }
    var chipScope by remember { mutableStateOf(ChipScope.NONE) }
    var previewing by remember { mutableStateOf(false) }
    val history = remember { mutableStateListOf<ChatMessage>() }
    var answer by remember { mutableStateOf<ChatResult?>(null) }
    var loading by remember { mutableStateOf(false) }
    var followup by remember { mutableStateOf("") }
    val contextText = when (chipScope) {
        ChipScope.NONE -> ""
        ChipScope.SELECTION -> selection
        ChipScope.DOCUMENT -> document
    }
    val userText = if (contextText.isEmpty()) question else contextText + "\n\n" + question

    fun send() {
        val messages = ArrayList(history)
        loading = true
        answer = null
        scope.launch {
            answer = withContext(Dispatchers.IO) {
                runCatching { chat(settings, systemText, messages) }.getOrElse {
                    ChatError(it.message ?: it.toString())
                }
            }
            loading = false
        }
    }

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
    ) {
        Column(
            Modifier.fillMaxWidth().padding(16.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            val provider = settings.provider
            if (!settings.enabled || settings.model(provider).isBlank() || settings.apiKey(provider).isBlank()) {
                Text(stringResource(R.string.ai_not_configured))
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    TextButton(onClick = onDismiss, content = AiAssistantSheetCancelLabel)
                    Button(onClick = onOpenSettings, content = AiAssistantSheetOpenSettingsLabel)
                }
            } else if (history.isEmpty() && previewing) {
                AiAssistantSheetPreviewTitleLabel()
                SelectionContainer { Text(systemText + "\n\n" + userText, style = MaterialTheme.typography.bodySmall) }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    TextButton(onClick = { previewing = false }, content = AiAssistantSheetBackLabel)
                    Button(onClick = {
                        history.add(ChatMessage("user", userText))
                        send()
                    }, content = AiAssistantSheetSendLabel)
                }
            } else if (history.isEmpty()) {
                OutlinedTextField(
                    question,
                    { question = it },
                    Modifier.fillMaxWidth(),
                    label = AiAssistantSheetQuestionLabel,
                )
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    for ((s, enabled) in listOf(
                        ChipScope.NONE to true,
                        ChipScope.SELECTION to selection.isNotEmpty(),
                        ChipScope.DOCUMENT to document.isNotEmpty(),
                    )) {
                        FilterChip(
                            chipScope == s,
                            { chipScope = s },
                            { Text(stringResource(s.label)) },
                            enabled = enabled,
                        )
                    }
                }
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    TextButton(onClick = onDismiss, content = AiAssistantSheetCancelLabel)
                    OutlinedButton(
                        onClick = { previewing = true },
                        enabled = question.isNotBlank(),
                        content = AiAssistantSheetPreviewAndSendLabel,
                    )
                    Button(onClick = {
                        history.add(ChatMessage("user", userText))
                        send()
                    }, enabled = question.isNotBlank(), content = AiAssistantSheetSendLabel)
                }
            } else {
                if (loading) CircularProgressIndicator()
                val result = answer
                if (result is ChatSuccess) SelectionContainer { Text(result.text) }
                if (result is ChatError) Text(result.message, color = MaterialTheme.colorScheme.error)
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    if (result is ChatSuccess) {
                        OutlinedButton(
                            onClick = { clipboard.setText(AnnotatedString(result.text)) },
                            content = AiAssistantSheetCopyLabel,
                        )
                        OutlinedButton(onClick = {
                            editor?.text?.run {
                                insert(lineCount - 1, getColumnCount(lineCount - 1), "\n" + result.text)
                            }
                        }, content = AiAssistantSheetInsertEndLabel)
                    }
                    OutlinedButton(onClick = { send() }, enabled = !loading, content = AiAssistantSheetResendLabel)
                    OutlinedButton(onClick = {
                        history.clear()
                        answer = null
                        question = ""
                        followup = ""
                        previewing = false
                    }, enabled = !loading, content = AiAssistantSheetNewQuestionLabel)
                }
                if (result is ChatSuccess) {
                    OutlinedTextField(followup, { followup = it }, Modifier.fillMaxWidth(),
                        label = AiAssistantSheetFollowupLabel, placeholder = AiAssistantSheetFollowupPlaceholder)
                    Button(onClick = {
                        history.add(ChatMessage("assistant", result.text))
                        history.add(ChatMessage("user", followup))
                        followup = ""
                        send()
                    }, enabled = followup.isNotBlank(), content = AiAssistantSheetFollowupButtonLabel)
                }
            }
        }
    }
}
