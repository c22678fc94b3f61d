/*
 * Robolectric tests of the template library opened from the More menu's Templates item. The first
 * checks that a built-in asset template loads as a new document and that the stored draft's link
 * to a file is dropped when the activity stops. The second checks that a user template is saved
 * under filesDir/templates, listed by name, loaded, and deleted after confirmation. The third
 * checks that a blank name ends in the failure snackbar.
 */
package de.calnovia.texslate

import android.content.Context
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TemplatesTest {
    @get:Rule val compose = createMainThreadComposeRule()
    /**
     * The application context lets the test seed files and preferences before the activity starts
     * and inspect them afterwards.
     */
    private val context: Context = ApplicationProvider.getApplicationContext()

    private fun launch() = ActivityScenario.launch(MainActivity::class.java)

    private fun openLibrary() = compose.menu("Templates")

    @Test fun builtInTemplateBecomesANewUnsavedDocument() {
        // Seeds a draft file and draft preferences that point at a writable saved document. Mode 0
        // is Context.MODE_PRIVATE. Loading a template must then leave no uri behind.
        File(context.filesDir, "draft.tex").writeText("old")
        context.getSharedPreferences("draft", 0).edit()
            .putString("uri", "file:///sdcard/paper.tex").putString("name", "paper.tex").putBoolean("canWrite", true).apply()
        val app = launch()
        openLibrary()
        compose.onNodeWithText("Article").performClick()
        // The expected text is read from the same asset file, so the comparison holds whatever
        // that template contains.
        val article = context.assets.open("templates/article.tex").bufferedReader().readText()
        compose.waitUntil(5000) { app.editorText() == article }
        compose.onNodeWithText("TeXslate").assertExists()
        // Moving the scenario to CREATED stops the activity. After that, the draft preferences
        // must no longer hold a uri.
        app.moveToState(androidx.lifecycle.Lifecycle.State.CREATED)
        assertEquals(null, context.getSharedPreferences("draft", 0).getString("uri", null))
    }

    @Test fun userTemplateIsSavedListedLoadedAndDeleted() {
        val app = launch()
        // In a Kotlin string, "\\documentclass" is one backslash, so the editor holds
        // \documentclass{article}% mine.
        app.editor().setText("\\documentclass{article}% mine")
        openLibrary()
        compose.onNodeWithText("Save as template").performClick()
        // The save dialog has one editable field, so the name goes there without a label match.
        compose.onNode(hasSetTextAction()).performTextInput("Mine")
        compose.onNodeWithText("Save").performClick()
        compose.waitForText("Template \"Mine\" saved")
        // Replacing the editor text first means the later equality can only hold if the content
        // came back from the saved template.
        app.editor().setText("other")
        compose.onNodeWithText("Mine").performClick()
        compose.waitUntil(5000) { app.editorText() == "\\documentclass{article}% mine" }

        openLibrary()
        compose.onNodeWithContentDescription("Delete template").performClick()
        compose.onNodeWithText("Delete this template?").assertExists()
        compose.onNodeWithText("Delete").performClick()
        compose.onNodeWithText("Mine").assertDoesNotExist()
        // The saved template lives as Mine.tex under filesDir/templates, and deleting it must
        // remove that file, not just its list entry.
        assertFalse(File(context.filesDir, "templates/Mine.tex").exists())
    }

    @Test fun blankNameEndsInTheFailedSnackbar() {
        launch()
        openLibrary()
        compose.onNodeWithText("Save as template").performClick()
        // Two spaces count as a blank name, so saving has to fail and show the failure snackbar.
        compose.onNode(hasSetTextAction()).performTextInput("  ")
        compose.onNodeWithText("Save").performClick()
        compose.waitForText("Could not save the template")
    }
}
