/*
 * Runs the AI assistant end to end under Robolectric: each test writes preferences to the "ai"
 * store, launches MainActivity and drives the Compose UI by visible texts against AiStandInServer.
 * The answers checked have the form "Answer N from <model> (with system text) to: <last user
 * text>", so the tests can assert what was sent. The tests cover the preview, sending, inserting,
 * follow-ups, copying, the error for a rejected key and the settings screen. The last test calls
 * AiClient.buildErrorResult directly, with no UI.
 */
package de.calnovia.texslate

import android.content.ClipboardManager
import android.content.Context
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.AiClient

@RunWith(RobolectricTestRunner::class)
class AiAssistantTest {
    @get:Rule val compose = createMainThreadComposeRule()
    private val context: Context = ApplicationProvider.getApplicationContext()

    /**
     * Model, key and base URL are stored under per-provider keys (suffix _provider), and the model
     * is always m1. apply updates the in-memory preferences at once, so the activity launched next
     * sees them.
     */
    private fun settings(provider: String, key: String) = context.getSharedPreferences("ai", 0).edit()
        .putBoolean("enabled", true).putString("provider", provider).putString("model_$provider", "m1")
        .putString("api_key_$provider", key).putString("base_url_$provider", AiStandInServer.baseUrl).apply()

    /**
     * Opens the assistant from the menu and types into the text field showing "Your question".
     */
    private fun ask(question: String) {
        compose.menu("AI assistant")
        compose.onNode(hasSetTextAction() and hasText("Your question")).performTextInput(question)
    }

    /**
     * Scrolls to the node before clicking so the buttons further down the sheet can be reached.
     */
    private fun click(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    @Test fun documentQuestionIsAnsweredInsertedAndFollowedUp() {
        settings("gemini", AiStandInServer.key)
        val app = ActivityScenario.launch(MainActivity::class.java)
        compose.waitForIdle()
        val document = app.editorText()
        ask("Shorter?")
        click("Document")
        click("Preview and send")
        // The preview must show the prompt's closing text, the document and the question, joined
        // by blank lines, because "Document" was chosen as context.
        compose.onNodeWithText("LaTeX code where it helps.\n\n" + document + "\n\nShorter?", substring = true).assertExists()
        click("Send")
        val answer = "Answer 1 from m1 (with system text) to: " + document + "\n\nShorter?"
        compose.waitForText(answer)
        click("Insert at end")
        // "Insert at end" appends a newline and then the answer to the document.
        assertEquals(document + "\n" + answer, app.editorText())
        compose.onNode(hasSetTextAction() and hasText("Follow-up")).performScrollTo().performTextInput("Why?")
        click("Ask")
        // The follow-up echoes only "Why?" with answer number 2, but the request still carries the
        // whole history.
        compose.waitForText("Answer 2 from m1 (with system text) to: Why?")
        val contents = AiStandInServer.lastRequest!!.getJSONArray("contents")
        // The history alternates roles: first question, first answer, follow-up.
        assertEquals(listOf("user", "model", "user"), (0 until contents.length()).map { contents.getJSONObject(it).getString("role") })
    }

    @Test fun rejectedKeyShowsTheLocalizedError() {
        settings("openai", "wrong-key")
        ActivityScenario.launch(MainActivity::class.java)
        ask("Hello?")
        click("Send")
        // The localized message comes first, then a blank line, then the server's own error text.
        compose.waitForText("API key invalid or not authorized.\n\ninvalid api key")
    }

    @Test fun anthropicAndOpenAiAnswersShowAndCopyPutsThemOnTheClipboard() {
        for (provider in listOf("anthropic", "openai")) {
            settings(provider, AiStandInServer.key)
            // Each provider gets a fresh launch that is closed at the end of the loop, so each one
            // sees "Answer 1".
            val app = ActivityScenario.launch(MainActivity::class.java)
            ask("Hello?")
            click("Send")
            compose.waitForText("Answer 1 from m1 (with system text) to: Hello?")
            click("Copy")
            app.onActivity {
                val clipboard = it.getSystemService(ClipboardManager::class.java)!!
                assertEquals("Answer 1 from m1 (with system text) to: Hello?", clipboard.primaryClip!!.getItemAt(0).text)
            }
            app.close()
        }
    }

    @Test fun settingsOpenFromTheSheetAndSave() {
        val prefs = context.getSharedPreferences("ai", 0)
        prefs.edit().putString("anthropic_workspace_id", "wrkspc_1").apply()
        ActivityScenario.launch(MainActivity::class.java)
        compose.menu("AI assistant")
        compose.onNodeWithText("Open settings").performClick()
        compose.onNodeWithText("Use the AI assistant").performClick()
        compose.onNode(hasSetTextAction() and hasText("Model")).performTextInput("m2")
        compose.onNode(hasSetTextAction() and hasText("Base URL", substring = true)).performTextInput("http://127.0.0.1:1")
        // A Workspace ID replaced by a blank must be removed from the preferences, not stored.
        compose.onNode(hasSetTextAction() and hasText("Workspace ID", substring = true)).performTextReplacement(" ")
        compose.onNodeWithText("Save").performClick()
        assertTrue(prefs.getBoolean("enabled", false))
        // No provider was set beforehand, yet anthropic is saved: this is the one the settings
        // screen picked.
        assertEquals("anthropic", prefs.getString("provider", null))
        assertEquals("m2", prefs.getString("model_anthropic", null))
        assertEquals("http://127.0.0.1:1", prefs.getString("base_url_anthropic", null))
        assertFalse(prefs.contains("anthropic_workspace_id"))
    }

    @Test fun errorTexts() {
        // A non-JSON body gives only the status text. For 302, error.message from the JSON is
        // appended after a blank line. A missing anthropic-workspace-id gives a dedicated message.
        assertEquals("The provider reports a server error (503).", AiClient.buildErrorResult(503, "<html>").message)
        assertEquals("Request failed (302).\n\nmoved", AiClient.buildErrorResult(302, "{\"error\":{\"message\":\"moved\"}}").message)
        assertTrue(AiClient.buildErrorResult(400, "{\"error\":{\"message\":\"anthropic-workspace-id missing\"}}").message
            .startsWith("This Anthropic key is identity-linked"))
    }
}
