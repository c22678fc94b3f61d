/*
 * Covers the project folder drawer. A folder tree is opened through ACTION_OPEN_DOCUMENT_TREE,
 * browsed into subfolders and back up, and a file from its list becomes the writable document.
 * Folder and document are restored after a restart, and a main file is compiled whose \input comes
 * from the folder. Every test starts from the tree Documents/paper with main.tex and
 * chapters/ch1.tex, written before each test. openFolder picks that tree before anything else in
 * the drawer is used.
 */
package de.calnovia.texslate

import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
// A phone as wide as the drawer sheet (360dp): on the 320dp default screen the open drawer keeps
// Compose from getting idle under the test clock.
@Config(qualifiers = "w360dp-h640dp")
class ProjectsTest {
    @get:Rule val compose = createMainThreadComposeRule()

    @Before fun folder() {
        // Runs before every test, so each one sees this tree; the compile tests then overwrite
        // main.tex with MAIN.
        storageFile("Documents/paper/main.tex").writeText("\\documentclass{article}% main")
        storageFile("Documents/paper/chapters/ch1.tex").writeText("Chapter one")
    }

    private fun openFolder(app: ActivityScenario<MainActivity>) {
        compose.onNodeWithContentDescription("Project folder").performClick()
        // A fresh start has no folder, so the drawer first shows that no folder is open.
        compose.onNodeWithText("No folder open").assertIsDisplayed()
        compose.onNodeWithText("Open folder…").performClick()
        // The tree picker is answered with the folder path; in the listing a subfolder ends with a
        // slash.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, app.answerPicker("Documents/paper").action)
        compose.waitForText("chapters/")
    }

    @Test fun drawerListsTheFolderAndGoesInAndUp() {
        val app = ActivityScenario.launch(MainActivity::class.java)
        openFolder(app)
        compose.onNodeWithText("paper").assertIsDisplayed()
        compose.onNodeWithText("main.tex").assertIsDisplayed()
        compose.onNodeWithText("chapters/").performClick()
        compose.waitForText("ch1.tex")
        compose.onNodeWithText("Up").performClick()
        compose.waitForText("main.tex")
        // At the folder's root there is no Up entry.
        compose.onNodeWithText("Up").assertDoesNotExist()
    }

    @Test fun fileFromTheDrawerBecomesTheWritableDocument() {
        val app = ActivityScenario.launch(MainActivity::class.java)
        openFolder(app)
        compose.onNodeWithText("main.tex").performClick()
        compose.waitForText("Opened main.tex")
        assertEquals("\\documentclass{article}% main", app.editorText())
        app.onActivity { app.editor().setText("edited") }
        compose.menu("Save")
        compose.waitForText("main.tex saved")
        // The save went to the file inside the folder, not to a copy.
        assertEquals("edited", storageFile("Documents/paper/main.tex").readText())
    }

    @Test fun restartRestoresTheFolderAndTheDocument() {
        val first = ActivityScenario.launch(MainActivity::class.java)
        openFolder(first)
        compose.onNodeWithText("main.tex").performClick()
        compose.waitForText("Opened main.tex")
        first.close()
        // The file is changed on disk after the first run ends. The next Save writes the restored
        // draft, so the file gets the old text back.
        storageFile("Documents/paper/main.tex").writeText("changed elsewhere")
        ActivityScenario.launch(MainActivity::class.java)
        compose.menu("Save")
        compose.waitForText("main.tex saved")
        assertEquals("\\documentclass{article}% main", storageFile("Documents/paper/main.tex").readText())
        compose.onNodeWithContentDescription("Project folder").performClick()
        compose.waitForText("chapters/")
        // The drawer shows the folder again without a new pick.
        compose.onNodeWithText("paper").assertIsDisplayed()
    }

    /** Compiles the open document and waits for the project's file in the note and for the PDF. */
    private fun compileWithTheProjectFile() {
        compose.onNodeWithText("Compile").performClick()
        // The note names chapters/ch1.tex, the file main.tex inputs by its path in the folder.
        compose.waitUntil(60_000) { compose.onAllNodesWithText("Files from the project folder used: chapters/ch1.tex").fetchSemanticsNodes().isNotEmpty() }
        compose.waitUntil(60_000) { compose.onAllNodesWithText("Compiled ✓", substring = true).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test fun projectDocumentCompilesWithTheFileItInputs() {
        // Auto-compile is off so that only the click in the helper compiles.
        ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("app", 0).edit().putBoolean("autoCompile", false).apply()
        storageFile("Documents/paper/main.tex").writeText(MAIN)
        val app = ActivityScenario.launch(MainActivity::class.java)
        openFolder(app)
        compose.onNodeWithText("main.tex").performClick()
        compose.waitForText("Opened main.tex")
        compileWithTheProjectFile()
    }

    @Test fun documentOpenedFromThePickerInsideTheProjectCompilesWithItsFiles() {
        ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("app", 0).edit().putBoolean("autoCompile", false).apply()
        storageFile("Documents/paper/main.tex").writeText(MAIN)
        val app = ActivityScenario.launch(MainActivity::class.java)
        openFolder(app)
        // The sheet is as wide as the screen: it is swiped away.
        compose.onNodeWithText("Open folder…").performTouchInput { swipeLeft() }
        compose.menu("Open…")
        app.answerPicker("Documents/paper/main.tex")
        compose.waitForText("Opened main.tex")
        // Opened from the picker inside the open folder, the document gets no hint about other
        // files, and its \input still resolves in the compile below.
        compose.onNodeWithText("It uses other files", substring = true).assertDoesNotExist()
        compileWithTheProjectFile()
    }
}

/**
 * Pulls in chapters/ch1 through \input, so the compile can only succeed with the folder's file.
 */
private const val MAIN = "\\documentclass{article}\\begin{document}\\input{chapters/ch1}\\end{document}"
