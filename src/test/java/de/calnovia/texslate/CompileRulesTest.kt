/*
 * Checks the rewrites and extra runs the compile applies around the TeX engine. It calls
 * BiberJobSetup directly inside runBlocking and reads the CompileResult's ok flag, warnings,
 * diagnostics and log, plus the files left in files/job. The compile helper wraps a preamble and
 * body in an article skeleton, so expected warnings come only from the lines under test. Topics
 * are font replacement, driver options, the .lastdoc record, index building, EPS figures, biblatex
 * with Biber, and the messages for a missing engine or a killed one. One test goes through
 * MainActivity to see the notice after the fonts folder changes.
 */
package de.calnovia.texslate

import android.content.Context
import android.os.Environment
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import de.calnovia.texslate.compile.CompileResult
import android.system.Os
import de.calnovia.texslate.compile.Diagnostic
import java.io.File
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.BiberJobSetup

@RunWith(RobolectricTestRunner::class)
class CompileRulesTest {
    @get:Rule val compose = createMainThreadComposeRule()
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * Folder the compile works in; tests read document.tex, .ind, .bbl, .pdf and .lastdoc from it
     * after a run.
     */
    private val job = File(context.filesDir, "job")

    private fun compile(preamble: String, body: String): CompileResult = runBlocking {
        // Each part sits on its own line. With an empty preamble, the text before \begin{document}
        // is \documentclass{article} and two line breaks, the string whose hash .lastdoc records
        // below.
        BiberJobSetup("\\documentclass{article}\n$preamble\n\\begin{document}\n$body\n\\end{document}\n", context, null, null, false).invoke(this)
    }

    @Test fun fontsTheDeviceLacksAreSwapped() {
        val result = compile("\\usepackage{fontspec}\n\\setmainfont{Times New Roman}", "Text")
        assertTrue(result.ok)
        // A known font name is mapped before the engine runs, so the run succeeds with one warning
        // naming both the old and the new font.
        assertEquals(listOf("Fonts this device lacks were replaced: Times New Roman → TeX Gyre Termes"), result.warnings)
    }

    @Test fun aMissingFontIsReplacedAndCompiledAgain() {
        val result = compile("\\usepackage{fontspec}\n\\setmainfont{Nowhere Serif}", "Text")
        assertTrue(result.ok)
        // For a name with no known mapping, the expected warning says Latin Modern Roman was used
        // instead, and the run still ends ok.
        assertEquals(listOf("Font \"Nowhere Serif\" not found, \"Latin Modern Roman\" used instead."), result.warnings)
    }

    @Test fun aMissingFontThatCantBeReplacedGetsItsHints() {
        // The font files are empty; only their names and folders appear in the expected hint.
        File(context.filesDir, "fonts").apply { mkdirs() }.resolve("TeXGyreTermes-Regular.otf").writeText("")
        val userFonts = context.getExternalFilesDir("fonts")!!.apply { resolve("Mine.ttf").writeText("") }
        File(Environment.getExternalStorageDirectory(), "Fonts").apply { mkdirs() }.resolve("Shared.otf").writeText("")
        // Through \myfont, the literal font name is not written in the \setmainfont argument; the
        // expected result is a diagnostic listing installed packages, the user fonts folder with
        // its files, and the shared Fonts folder.
        val result = compile("\\usepackage{fontspec}\n\\newcommand\\myfont{Nowhere Serif}\n\\setmainfont{\\myfont}", "Text")
        assertTrue(result.diagnostics.any {
            it.message == "Font \"Nowhere Serif\" not found. Installed font packages: TeX Gyre. Put .otf or .ttf files into " +
                "${userFonts.absolutePath} to use them. Fonts there: Mine.ttf. Fonts in the shared Fonts folder can be used too."
        })
    }

    @Test fun aChangedFontsFolderAsksForARestart() {
        ActivityScenario.launch(MainActivity::class.java)
        compose.onNodeWithText("Compile").performClick()
        compose.waitUntil(60_000) { compose.onAllNodes(hasText("Compiled ✓")).fetchSemanticsNodes().isNotEmpty() }
        // A new file in the user fonts folder after the first compile is the change the next
        // compile must notice.
        context.getExternalFilesDir("fonts")!!.resolve("New.otf").writeText("")
        // hasText matches the whole text here, so this waits for the Compile button and not for
        // the "Compiled ✓" status.
        compose.waitUntil(60_000) { compose.onAllNodes(hasText("Compile")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Compile").performClick()
        compose.waitUntil(60_000) { compose.onAllNodes(hasText("Fonts changed: restart the app to use them.")).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test fun driverOptionsAreLowercasedAndSwitchedToXetex() {
        // DVIPS is both in capitals and meant for another engine, so both rewrites are reported,
        // in this order.
        val result = compile("\\usepackage[DVIPS]{graphicx}", "Text")
        assertTrue(result.ok)
        assertEquals(
            listOf("Driver options written in capitals were lowercased.", "Driver options for other engines were switched to xetex."),
            result.warnings,
        )
    }

    @Test fun theCompileRecordsTheDocumentAndPreambleItsAuxFilesBelongTo() {
        compile("", "\\section{One}\\label{one} See \\ref{one}.")
        // The record is a key, a bar, then the String.hashCode of everything before
        // \begin{document}.
        assertEquals("(entwurf)|" + "\\documentclass{article}\n\n".hashCode(), job.resolve(".lastdoc").readText())
    }

    @Test fun indexEntriesAreBuiltIntoTheIndexAndCompiledAgain() {
        // The three entries are a plain one, a sub-entry after !, and a sort key before @ with a
        // |textbf page format. The expected .ind puts Alpha and alpha before beta, splits the
        // letter groups with \indexspace and prints the formatted entry's page as \textbf{1}.
        val result = compile("\\usepackage{makeidx}\n\\makeindex", "Text\\index{beta}\\index{Alpha!sub}\\index{alpha@\\textbf{alpha}|textbf}\n\\printindex")
        assertTrue(result.ok)
        assertEquals(
            "\\begin{theindex}\n\\item Alpha\n  \\subitem sub, 1\n\\item \\textbf{alpha}, \\textbf{1}\n\n  \\indexspace\n\\item beta, 1\n\n\\end{theindex}\n",
            job.resolve("document.ind").readText(),
        )
        // With \makeindex but no \index entries, no index is built and the compile warns.
        assertTrue(compile("\\usepackage{makeidx}\n\\makeindex\n% no entries", "Text\n\\printindex").warnings.contains("No index was built from the \\index entries."))
    }

    @Test fun epsFiguresBecomePlaceholders() {
        val result = compile("\\usepackage{graphicx}", "\\includegraphics[width=3cm]{plot.eps}")
        assertTrue(result.ok)
        assertEquals(listOf("EPS figures shown as placeholders: plot.eps"), result.warnings)
        // A figure named without its extension that is there in another format too is left as it is.
        job.resolve("document.pdf").copyTo(job.resolve("fig.pdf"))
        job.resolve("fig.eps").writeText("")
        compile("\\usepackage{graphicx}", "\\includegraphics[width=3cm]{plot.eps} \\includegraphics{fig}")
        // document.tex in the job folder is the source as rewritten for the engine, so it shows
        // that \includegraphics{fig} was kept.
        assertTrue(job.resolve("document.tex").readText().contains("\\includegraphics{fig}"))
    }

    @Test fun aBiblatexDocumentRunsBiber() {
        // filecontents* writes refs.bib during the run, so no file has to be set up before
        // compiling.
        val bib = "\\begin{filecontents*}[overwrite]{refs.bib}\n@book{knuth, author={Donald Knuth}, title={The TeXbook}, year={1984}}\n\\end{filecontents*}"
        val result = compile("$bib\n\\usepackage{biblatex}\n\\addbibresource{refs.bib}", "\\cite{knuth}\n\\printbibliography")
        // The diagnostics are the failure message, so a failing run shows why.
        assertTrue(result.diagnostics.toString(), result.ok)
        assertTrue(job.resolve("document.bbl").readText().contains("Knuth"))
    }

    @Test fun panicsBecomeTheOfflineOrTheCrashMessage() {
        val path = Os.getenv("PATH")
        // PATH points at a folder that does not exist for this one compile only. The finally puts
        // it back even if the compile throws.
        Os.setenv("PATH", "/no-tex", true)
        val offline = try { compile("", "Text") } finally { Os.setenv("PATH", path, true) }
        assertEquals(listOf(Diagnostic(null, "The compile needed files from the internet and could not get them. Are you offline?", null)), offline.diagnostics)
        // Kills the engine process this compile starts (it loops forever), as a crash would end it.
        val killer = thread {
            // Polls up to 600 times at 100 ms, about a minute, for a descendant process whose
            // arguments include document.tex. It calls destroy on each one found, and on Unix that
            // sends SIGTERM, the signal 15 the log must end with.
            repeat(600) {
                val engine = ProcessHandle.current().descendants().filter { "document.tex" in it.info().arguments().orElse(emptyArray()) }.toList()
                if (engine.isNotEmpty()) return@thread engine.forEach { it.destroy() }
                Thread.sleep(100)
            }
        }
        // \loop expands to itself forever, so the engine never ends on its own.
        val crashed = compile("\\def\\loop{\\loop}", "\\loop")
        // join waits for the killer thread, so the assertions run only after it found the engine
        // or gave up.
        killer.join()
        assertEquals(listOf(Diagnostic(null, "The TeX engine stopped unexpectedly.", null)), crashed.diagnostics)
        assertTrue(crashed.log.endsWith("PANIC: engine killed by signal 15"))
    }
}
