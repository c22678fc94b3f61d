package de.calnovia.texslate

import android.content.Context
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TemplatesTest {
    // The screen's scope resumes on the main thread after its IO work, as on a device. After each
    // test the activity is closed and its recomposer run down, so later test classes start idle.
    private val dispatcher = StandardTestDispatcher()
    @OptIn(ExperimentalTestApi::class)
    @get:Rule val compose = createEmptyComposeRule(dispatcher)
    private val context: Context = ApplicationProvider.getApplicationContext()

    private var app: ActivityScenario<MainActivity>? = null

    @After fun close() {
        app?.close()
        dispatcher.scheduler.advanceUntilIdle()
        compose.waitForIdle()
    }

    private fun launch() = ActivityScenario.launch(MainActivity::class.java).also { app = it }

    private fun openLibrary() {
        compose.onNodeWithContentDescription("More").performClick()
        compose.onNodeWithText("Templates").performClick()
    }

    private fun waitForText(text: String) =
        compose.waitUntil(5000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test fun builtInTemplateBecomesANewUnsavedDocument() {
        File(context.filesDir, "draft.tex").writeText("old")
        context.getSharedPreferences("draft", 0).edit()
            .putString("uri", "file:///sdcard/paper.tex").putString("name", "paper.tex").putBoolean("canWrite", true).apply()
        val app = launch()
        openLibrary()
        compose.onNodeWithText("Article").performClick()
        val article = context.assets.open("templates/article.tex").bufferedReader().readText()
        compose.waitUntil(5000) { app.editorText() == article }
        compose.onNodeWithText("TeXslate").assertExists()
        app.moveToState(androidx.lifecycle.Lifecycle.State.CREATED)
        assertEquals(null, context.getSharedPreferences("draft", 0).getString("uri", null))
    }

    @Test fun userTemplateIsSavedListedLoadedAndDeleted() {
        val app = launch()
        app.editor().setText("\\documentclass{article}% mine")
        openLibrary()
        compose.onNodeWithText("Save as template").performClick()
        compose.onNode(hasSetTextAction()).performTextInput("Mine")
        compose.onNodeWithText("Save").performClick()
        waitForText("Template \"Mine\" saved")
        app.editor().setText("other")
        compose.onNodeWithText("Mine").performClick()
        compose.waitUntil(5000) { app.editorText() == "\\documentclass{article}% mine" }

        openLibrary()
        compose.onNodeWithContentDescription("Delete template").performClick()
        compose.onNodeWithText("Delete this template?").assertExists()
        compose.onNodeWithText("Delete").performClick()
        compose.onNodeWithText("Mine").assertDoesNotExist()
        assertFalse(File(context.filesDir, "templates/Mine.tex").exists())
    }

    @Test fun blankNameEndsInTheFailedSnackbar() {
        launch()
        openLibrary()
        compose.onNodeWithText("Save as template").performClick()
        compose.onNode(hasSetTextAction()).performTextInput("  ")
        compose.onNodeWithText("Save").performClick()
        waitForText("Could not save the template")
    }
}
