/*
 * Launches MainActivity under Robolectric and checks what the screen starts with and what it
 * keeps. It covers the sample text on a plain start and a draft restored from files/draft.tex plus
 * the "draft" preferences. It also covers the settings and about dialogs reached through the
 * overflow menu. The draft test writes the file and preferences before launching, because the
 * activity reads them when it starts. It then moves the activity to CREATED so the stop-time write
 * happens. Results are read back from the "app" and "draft" SharedPreferences that the app writes.
 */
package de.calnovia.texslate

import android.content.Context
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.assertIsDisplayed
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @get:Rule val compose = createMainThreadComposeRule()
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test fun startsWithTheEnglishSample() {
        val app = ActivityScenario.launch(MainActivity::class.java)
        compose.waitForIdle()
        // The dollar signs are escaped so the Kotlin template does not read $E as a variable, and
        // the doubled backslashes mean the editor holds a single \textbf.
        assertTrue(app.editorText().contains("Welcome to \\textbf{TeXslate}! Inline math: \$E = mc^2\$."))
    }

    @Test fun restoresTheSavedDraftAndWritesItBackOnStop() {
        File(context.filesDir, "draft.tex").writeText("\\documentclass{article}% draft")
        context.getSharedPreferences("draft", 0).edit()
            .putString("uri", "file:///sdcard/paper.tex").putString("name", "paper.tex").putBoolean("canWrite", true).apply()
        val app = ActivityScenario.launch(MainActivity::class.java)
        compose.waitForIdle()
        assertEquals("\\documentclass{article}% draft", app.editorText())
        compose.onNodeWithText("paper.tex").assertIsDisplayed()
        app.editor().setText("changed")
        // Moving down to CREATED runs the activity's stop, which is where the edited text must be
        // written back to draft.tex.
        app.moveToState(androidx.lifecycle.Lifecycle.State.CREATED)
        assertEquals("changed", File(context.filesDir, "draft.tex").readText())
        // The app holds no permission for the document any more: only its name comes back.
        assertNull(context.getSharedPreferences("draft", 0).getString("uri", null))
    }

    @Test fun settingsDialogStoresItsSwitches() {
        ActivityScenario.launch(MainActivity::class.java)
        compose.menu("Settings")
        compose.onAllNodes(isToggleable())[0].performClick()
        compose.onAllNodes(isToggleable())[1].performClick()
        compose.onNodeWithText("OK").performClick()
        val prefs = context.getSharedPreferences("app", 0)
        // The defaults passed to getBoolean are the opposite of the expected values, so a switch
        // that was never stored fails the assertion.
        assertFalse(prefs.getBoolean("autoCompile", true))
        assertTrue(prefs.getBoolean("continueOnErrors", false))
    }

    @Test fun aboutShowsTheVersion() {
        ActivityScenario.launch(MainActivity::class.java)
        compose.menu("About")
        compose.onNodeWithText("1.0 (1)").assertIsDisplayed()
    }
}
