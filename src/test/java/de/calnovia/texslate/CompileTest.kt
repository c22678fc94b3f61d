/*
 * Tests the compile from two sides. CompileTest drives MainActivity through the Compile button,
 * the status text, the log view, the jump to an error's line, Stop, and auto-compile after an
 * edit. It also covers TexCompiler.clearStaleOutputs, which decides which auxiliary files survive
 * between runs. CompileLogTest calls TexCompiler.runTectonic directly on a small article. It
 * compares the Diagnostic list parsed from the engine log, holding line, message and file.
 */
package de.calnovia.texslate

import android.content.Context
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import de.calnovia.texslate.compile.Diagnostic
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.TexCompiler

@RunWith(RobolectricTestRunner::class)
class CompileTest {
    @get:Rule val compose = createMainThreadComposeRule()
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test fun goodDocumentCompilesToPdf() {
        ActivityScenario.launch(MainActivity::class.java)
        compose.onNodeWithText("Compile").performClick()
        compose.waitForText("Compiled ✓")
        // The PDF lands in files/job/document.pdf; a length above zero shows the engine wrote it.
        assertTrue(File(context.filesDir, "job/document.pdf").length() > 0)
        compose.onNodeWithContentDescription("More").performClick()
        compose.onNodeWithText("Compile log").performClick()
        assertTrue(compose.shown("This is XeTeX"))
    }

    @Test fun undefinedControlSequenceGivesItsLineAndJumpsThere() {
        val app = ActivityScenario.launch(MainActivity::class.java)
        app.editor().setText("\\documentclass{article}\n\\begin{document}\nHello\n\\foo\n\\end{document}\n")
        compose.onNodeWithText("Compile").performClick()
        compose.waitForText("Line 4: Undefined control sequence.")
        app.editor().setSelection(0, 0)
        compose.onNodeWithText("Line 4: Undefined control sequence.").performClick()
        assertEquals(3, app.editor().cursor.leftLine)
    }

    @Test fun stopCancelsTheCompile() {
        // Auto-compile is off so that only the click below starts a compile.
        context.getSharedPreferences("app", 0).edit().putBoolean("autoCompile", false).apply()
        val app = ActivityScenario.launch(MainActivity::class.java)
        // Counts for some seconds before it writes its page.
        app.editor().setText(
            "\\documentclass{article}\n\\newcount\\n\n\\begin{document}\n" +
                "\\loop\\advance\\n by 1 \\ifnum\\n<10000000\\repeat\nCounted to \\the\\n.\n\\end{document}\n",
        )
        compose.onNodeWithText("Compile").performClick()
        compose.waitForIdle()
        compose.onNodeWithText("Stop").performClick()
        compose.waitForText("Compile stopped")
        // The engine runs to its end; what it gives is not taken over.
        compose.waitUntil(60_000) { !compose.shown("Stop") }
        assertTrue(File(context.filesDir, "job/document.pdf").exists())
        compose.onNodeWithText("Preview").performClick()
        // The PDF file exists, yet the preview still says there is none, and no status or message
        // navigation appears: the stopped run's output is not used.
        assertTrue(compose.shown("No PDF yet"))
        assertFalse(compose.shown("Compiled") || compose.shown("Error"))
        compose.onNodeWithContentDescription("Previous message").assertDoesNotExist()
    }

    @Test fun autoCompileRunsAfterAnEditOnlyWhenEnabled() {
        context.getSharedPreferences("app", 0).edit().putBoolean("autoCompile", false).apply()
        var app = ActivityScenario.launch(MainActivity::class.java)
        app.editor().text.insert(0, 0, "% edit\n")
        // Three seconds of test clock after the edit; with auto-compile off, neither a running
        // compile (Stop) nor a result may appear.
        compose.mainClock.advanceTimeBy(3000)
        compose.waitForIdle()
        assertFalse(compose.shown("Stop") || compose.shown("Compiled ✓"))
        app.close()
        context.getSharedPreferences("app", 0).edit().putBoolean("autoCompile", true).apply()
        app = ActivityScenario.launch(MainActivity::class.java)
        app.editor().text.insert(0, 0, "% edit\n")
        // Just past the pause: frames on the main thread while the compile ends off it are few.
        compose.mainClock.advanceTimeBy(1600)
        compose.waitForText("Compiled ✓")
    }

    @Test fun clearStaleOutputsKeepsAuxFilesWhileDocumentAndPreambleStay() {
        val dir = File(context.filesDir, "stale").apply { mkdirs() }
        val tex = "\\documentclass{article}\n\\begin{document}\nA\n\\end{document}"
        // The first call records document and preamble for the folder. The aux and bbl files are
        // written after it, so the next calls decide about them.
        TexCompiler.clearStaleOutputs(dir, "a", tex)
        listOf("aux", "bbl").forEach { File(dir, "document.$it").writeText("x") }
        // Only the body changes, A to B: document.aux is kept while document.bbl is removed.
        TexCompiler.clearStaleOutputs(dir, "a", tex.replace("A", "B"))
        assertTrue(File(dir, "document.aux").exists())
        assertFalse(File(dir, "document.bbl").exists())
        // A changed preamble removes document.aux as well.
        TexCompiler.clearStaleOutputs(dir, "a", "\\usepackage{x}" + tex)
        assertFalse(File(dir, "document.aux").exists())
    }
}

@RunWith(RobolectricTestRunner::class)
class CompileLogTest {
    /**
     * Job folder shared by the log tests; chapter.tex is written into it so \input finds it there.
     */
    private val dir = File(ApplicationProvider.getApplicationContext<Context>().filesDir, "log").apply { mkdirs() }
    private fun diagnostics(body: String, jobDir: File = dir) = TexCompiler.runTectonic(
        "\\documentclass{article}\n\\begin{document}\n$body\n\\end{document}\n", jobDir, "document", false,
    ).diagnostics

    @Test fun errorsTakeTheFileOnTopOfTheStackAndTheirLineMarker() {
        File(dir, "chapter.tex").writeText("Text\n\\foo\n")
        assertEquals(
            listOf(Diagnostic(2, "Undefined control sequence.", "./chapter.tex"), Diagnostic(4, "Undefined control sequence.", "./document.tex")),
            diagnostics("\\input{chapter}\n\\nope"),
        )
    }

    @Test fun fileLineErrorsCarryTheirOwnFileAndLine() {
        // \typeout puts a line in file:line: message form into the log, and the diagnostic takes
        // its file and line from that text.
        assertEquals(listOf(Diagnostic(3, "Boom", "./part.tex")), diagnostics("\\typeout{./part.tex:3: Boom}"))
    }

    @Test fun aBlankLogGivesTheErrorAsTheOnlyDiagnostic() {
        // A job folder under /proc cannot be created, so the run fails without a log. The error
        // itself becomes the one diagnostic, with no line or file.
        val only = diagnostics("A", File("/proc/no-job")).single()
        assertTrue(only.line == null && only.file == null && only.message.isNotBlank())
    }
}
