/*
 * Drives the document flows of MainActivity through the overflow menu and the system pickers.
 * These are New, Open…, Save in place, Save as for a document with no writable target, and the
 * switch to Save as after a save in place fails. Pickers are answered with answerPicker from files
 * under LocalDocumentsProvider.root that storageFile creates. Results are checked in the editor
 * text, the status messages and the files written.
 */
package de.calnovia.texslate

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import de.calnovia.texslate.ui.emptyTemplate
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DocumentsTest {
    @get:Rule val compose = createMainThreadComposeRule()
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test fun newDocumentPutsTheEmptyTemplate() {
        storageFile("Documents/paper.tex").writeText("\\documentclass{article}% paper")
        val app = ActivityScenario.launch(MainActivity::class.java)
        compose.menu("Open…")
        // Opening paper.tex first gives New a named document to replace.
        app.answerPicker("Documents/paper.tex")
        compose.waitForText("Opened paper.tex")
        compose.menu("New")
        assertEquals(emptyTemplate, app.editorText())
        // After New the title is the app name again and the old file name is gone.
        compose.onNodeWithText("TeXslate").assertExists()
        compose.onNodeWithText("paper.tex").assertDoesNotExist()
    }

    @Test fun openShowsTheNameAndHintsAtOtherFiles() {
        storageFile("Documents/paper.tex").writeText("\\documentclass{article}% paper")
        storageFile("Documents/book.tex").writeText("\\documentclass{book}\\input{ch1}")
        val app = ActivityScenario.launch(MainActivity::class.java)
        compose.menu("Open…")
        // Open starts ACTION_OPEN_DOCUMENT; answerPicker returns the intent the screen started.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, app.answerPicker("Documents/paper.tex").action)
        compose.waitForText("Opened paper.tex")
        assertEquals("\\documentclass{article}% paper", app.editorText())
        compose.menu("Open…")
        app.answerPicker("Documents/book.tex")
        // book.tex uses \input, so the status adds the hint about other files while the text still
        // loads as it is.
        compose.waitForText("It uses other files")
        assertEquals("\\documentclass{book}\\input{ch1}", app.editorText())
    }

    @Test fun saveWritesAnOpenedDocumentInPlace() {
        val file = storageFile("Documents/paper.tex").apply { writeText("old") }
        val app = ActivityScenario.launch(MainActivity::class.java)
        compose.menu("Open…")
        app.answerPicker("Documents/paper.tex")
        compose.waitForText("Opened paper.tex")
        app.onActivity { app.editor().setText("new") }
        compose.menu("Save")
        compose.waitForText("paper.tex saved")
        assertEquals("new", file.readText())
    }

    @Test fun saveAsWritesTheTargetAndAdoptsIt() {
        storageFile("Documents/.keep")
        val app = ActivityScenario.launch(MainActivity::class.java)
        compose.menu("New")
        compose.menu("Save")
        // A new document has no target, so Save starts ACTION_CREATE_DOCUMENT. Answering with the
        // Documents folder creates the file under the proposed name dokument.tex.
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, app.answerPicker("Documents").action)
        compose.waitForText("Saved dokument.tex")
        val target = File(LocalDocumentsProvider.root, "Documents/dokument.tex")
        assertEquals(emptyTemplate, target.readText())
        app.onActivity { app.editor().setText("again") }
        // The second Save writes to the adopted target; no picker is answered, yet the file
        // changes.
        compose.menu("Save")
        compose.waitForText("dokument.tex saved")
        assertEquals("again", target.readText())
    }

    @Test fun failedSaveInPlaceClearsCanWrite() {
        // A document URI for a path that does not exist under the root. Permission is taken, and
        // the draft preferences mark it writable, so Save tries in place and fails.
        val gone = LocalDocumentsProvider.documentUri("gone/paper.tex")
        context.contentResolver.takePersistableUriPermission(gone, Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        File(context.filesDir, "draft.tex").writeText("draft")
        context.getSharedPreferences("draft", 0).edit().putString("uri", gone.toString())
            .putString("name", "paper.tex").putBoolean("canWrite", true).apply()
        val app = ActivityScenario.launch(MainActivity::class.java)
        compose.menu("Save")
        compose.waitForText("Saving paper.tex failed")
        // The failed save starts no picker by itself.
        app.onActivity { assertNull(shadowOf(it).nextStartedActivityForResult) }
        compose.menu("Save")
        // canWrite is now cleared, so the next Save asks for a new target with
        // ACTION_CREATE_DOCUMENT.
        app.onActivity { assertEquals(Intent.ACTION_CREATE_DOCUMENT, shadowOf(it).nextStartedActivityForResult.intent.action) }
    }
}
