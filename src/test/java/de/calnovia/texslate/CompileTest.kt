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

    private fun shown(text: String) = compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    private fun waitFor(text: String) = compose.waitUntil(60_000) { shown(text) }

    @Test fun goodDocumentCompilesToPdf() {
        ActivityScenario.launch(MainActivity::class.java)
        compose.onNodeWithText("Compile").performClick()
        waitFor("Compiled ✓")
        assertTrue(File(context.filesDir, "job/document.pdf").length() > 0)
        compose.onNodeWithContentDescription("More").performClick()
        compose.onNodeWithText("Compile log").performClick()
        assertTrue(shown("This is XeTeX"))
    }

    @Test fun undefinedControlSequenceGivesItsLineAndJumpsThere() {
        val app = ActivityScenario.launch(MainActivity::class.java)
        app.editor().setText("\\documentclass{article}\n\\begin{document}\nHello\n\\foo\n\\end{document}\n")
        compose.onNodeWithText("Compile").performClick()
        waitFor("Line 4: Undefined control sequence.")
        app.editor().setSelection(0, 0)
        compose.onNodeWithText("Line 4: Undefined control sequence.").performClick()
        assertEquals(3, app.editor().cursor.leftLine)
    }

    @Test fun stopCancelsTheCompile() {
        ActivityScenario.launch(MainActivity::class.java)
        compose.onNodeWithText("Compile").performClick()
        compose.onNodeWithText("Stop").performClick()
        waitFor("Compile stopped")
        compose.waitUntil(60_000) { shown("Compile") && !shown("Stop") }
        assertFalse(shown("Compiled ✓"))
    }

    @Test fun autoCompileRunsAfterAnEditOnlyWhenEnabled() {
        context.getSharedPreferences("app", 0).edit().putBoolean("autoCompile", false).apply()
        var app = ActivityScenario.launch(MainActivity::class.java)
        app.editor().text.insert(0, 0, "% edit\n")
        compose.mainClock.advanceTimeBy(3000)
        compose.waitForIdle()
        assertFalse(shown("Stop") || shown("Compiled ✓"))
        app.close()
        context.getSharedPreferences("app", 0).edit().putBoolean("autoCompile", true).apply()
        app = ActivityScenario.launch(MainActivity::class.java)
        app.editor().text.insert(0, 0, "% edit\n")
        // Just past the pause: frames on the main thread while the compile ends off it are few.
        compose.mainClock.advanceTimeBy(1600)
        waitFor("Compiled ✓")
    }

    @Test fun clearStaleOutputsKeepsAuxFilesWhileDocumentAndPreambleStay() {
        val dir = File(context.filesDir, "stale").apply { mkdirs() }
        val tex = "\\documentclass{article}\n\\begin{document}\nA\n\\end{document}"
        TexCompiler.clearStaleOutputs(dir, "a", tex)
        listOf("aux", "bbl").forEach { File(dir, "document.$it").writeText("x") }
        TexCompiler.clearStaleOutputs(dir, "a", tex.replace("A", "B"))
        assertTrue(File(dir, "document.aux").exists())
        assertFalse(File(dir, "document.bbl").exists())
        TexCompiler.clearStaleOutputs(dir, "a", "\\usepackage{x}" + tex)
        assertFalse(File(dir, "document.aux").exists())
    }
}

@RunWith(RobolectricTestRunner::class)
class CompileLogTest {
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
        assertEquals(listOf(Diagnostic(3, "Boom", "./part.tex")), diagnostics("\\typeout{./part.tex:3: Boom}"))
    }

    @Test fun aBlankLogGivesTheErrorAsTheOnlyDiagnostic() {
        val only = diagnostics("A", File("/proc/no-job")).single()
        assertTrue(only.line == null && only.file == null && only.message.isNotBlank())
    }
}
